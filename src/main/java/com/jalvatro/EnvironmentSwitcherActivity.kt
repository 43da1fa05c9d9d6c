/*
 * Lists the available environments and lets the user make one the new selection. Data flows from
 * EnvironmentRepository through EnvironmentViewModel's LiveData into EnvironmentAdapter. A tap on
 * an item opens a confirmation dialog. Confirming selects that environment and restarts
 * MainActivity in a fresh task. The observers are attached before loadEnvironments is called, so
 * the values it publishes reach the adapter.
 */
package com.jalvatro

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import adapter.EnvironmentAdapter
import databinding.ActivityEnvironmentSwitcherBinding
import com.jalvatro.model.environment.Environment as EnvionmentItem
import repository.EnvironmentRepository
import startup.ActivityStartup
import viewmodel.EnvironmentViewModel
import viewmodel.EnvironmentViewModelFactory
import com.jalvatro.R

class EnvironmentSwitcherActivity : AppCompatActivity() {

    private lateinit var viewModel: EnvironmentViewModel

    lateinit var binding: ActivityEnvironmentSwitcherBinding

    /**
     * The click listener is attached in onCreate, so the adapter only reacts to taps after that.
     */
    private val adapter = EnvironmentAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityStartup.install(this)
        super.onCreate(savedInstanceState)

        binding = ActivityEnvironmentSwitcherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.environmentList.adapter = adapter
        adapter.setOnItemClickListener {
            showConfirmDialog(it)
        }

        val environmentRepository = EnvironmentRepository(baseContext)
        val factory = EnvironmentViewModelFactory(environmentRepository)
        // The factory passes the repository into the view model. ViewModelProvider keeps the same
        // instance across configuration changes, so the loaded list survives a rotation.
        viewModel = ViewModelProvider(this, factory).get(EnvironmentViewModel::class.java)

        viewModel.environmentList.observe(this, ::onEnvironmentListUpdated)
        viewModel.defaultEnvironment.observe(this, ::onDefaultEnvironmentUpdated)

        viewModel.loadEnvironments()
    }


    private fun onDefaultEnvironmentUpdated(newEnvironment: EnvionmentItem?) {
        // A null value is ignored, so the adapter keeps whatever default it marked before.
        if (newEnvironment != null) {
            adapter.setDefault(newEnvironment)
        }
    }

    private fun onEnvironmentListUpdated(newEnvironmentList: List<EnvionmentItem>?) {
        // A null list is ignored rather than cleared, so the adapter keeps its previous items.
        if (newEnvironmentList != null) {
            adapter.submitList(newEnvironmentList)
        }
    }

    private fun returnToMain() {
        // Ends this task first so the back stack holds nothing that leads back to the switcher.
        // CLEAR_TASK together with NEW_TASK then starts MainActivity as the only activity in its
        // task.
        finishAndRemoveTask()

        val intent = Intent(this, MainActivity::class.java)
        // Opening new task
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun showConfirmDialog(environment: EnvionmentItem) {
        val dialog = MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
        dialog.setTitle(R.string.confirm_title)
        dialog.setMessage(R.string.environments_change)
        dialog.setPositiveButton(R.string.yes) { dialog, which ->
            viewModel.selectEnvironment(environment)
            returnToMain()
        }
        // Declining only closes the dialog and leaves the current selection unchanged.
        dialog.setNegativeButton(R.string.no) { dialog, which ->
            dialog.dismiss()
        }
        dialog.create().show()
    }
}

/*
 * Shows a full-screen interstitial whose layout and view ids are looked up by name in the app's
 * own package at run time. The HTML content, placement hash and close flags come from intent
 * extras and go to an InterstitialController, which renders them into fragment_container. The
 * close image stays hidden on every resume. dismissInterstitial finishes the activity and records
 * a "Close" event only when the controller allows it, or when the intent does if there is no
 * controller. A recreated activity skips building the controller entirely.
 */
package com.pribelix.android.sdk.internal.content.interstitial.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pribelix.android.sdk.PribeLix
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialController

class OLInterstitialActivity : FragmentActivity() {

    private var interstitialController: InterstitialController? = null
    private var packageName: String = ""
    private var appKey: String = ""

    private var placementHash: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        packageName = getPackageName()
        appKey = PribeLix.getInstance().appKey

        setContentView(getResourceId(applicationContext,
            packageName, "layout", "ol_interstitial_activity"))

        // On recreation the controller is not rebuilt and stays null; a close tap then reads
        // isCloseable from the intent.
        if (savedInstanceState != null) {
            return
        }

        // retrieve html message content from the bundle
        var htmlBody = ""
        val extras = getIntent().getExtras()
        // Without extras the interstitial is closeable and shows the close button; otherwise the
        // showClose and isCloseable extras that InterstitialService writes decide.
        var isCloseable = true

        if (extras != null) {
            // A missing htmlContent extra gives an empty body rather than null.
            htmlBody = extras.getString("htmlContent") ?: ""
            val closeButtonId = getResourceId(applicationContext,
                packageName, "id", "dismissInterstitialImage")
            // Bundle.getBoolean returns false for an absent key. So extras without showClose hide
            // the button, and extras without isCloseable make it not closeable.
            if (extras.getBoolean("showClose")) {
                findViewById<View>(closeButtonId)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(closeButtonId)!!.visibility = View.INVISIBLE
            }
            isCloseable = extras.getBoolean("isCloseable")

            placementHash = extras.getString("pHash") ?: ""
        }

        this.interstitialController = InterstitialController().apply {
            // This repeats the extras' showClose value, which is false when the key is absent. The
            // value is true only when there are no extras at all.
            setShowCloseButton(extras?.getBoolean("showClose") ?: true)
        }

        interstitialController!!.show(applicationContext,
            layoutInflater,
            findViewById<View>(getResourceId(applicationContext,
                packageName, "id", "fragment_container")) as ViewGroup,
            htmlBody,
            placementHash,
            supportFragmentManager,
            appKey,
            packageName,
            isCloseable)
    }

    fun dismissInterstitial(v: View) {
        // When the controller exists, its own isCloseable decides. For example, a recreated
        // activity launched without extras falls through to true and closes.
        if (interstitialController?.isCloseable ?: (intent.extras?.getBoolean("isCloseable") ?: true)) {
            finish()
            // The event is sent after finish() with the placement hash, which is an empty string
            // when pHash was absent.
            PribeLix.getInstance().registerEvent("Close", "", placementHash)
        }
    }

    override fun onResume() {
        super.onResume()
        // re-set the x button to initial invisible state
        val closeButtonId = getResourceId(applicationContext,
            packageName, "id", "dismissInterstitialImage")
        // onResume runs right after onCreate, so this overrides the visibility that showClose set
        // there.
        findViewById<View>(closeButtonId)!!.visibility = View.INVISIBLE
    }

    companion object {

        fun getResourceId(context: Context, packageName: String, type: String, name: String): Int {
            // getIdentifier returns 0 when no resource of that name and type exists in the
            // package.
            return context.resources.getIdentifier(name, type, packageName)
        }
    }

}

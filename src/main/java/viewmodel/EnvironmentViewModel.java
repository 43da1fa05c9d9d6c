/*
 * Keeps the environment list and the selected environment as LiveData for a screen to observe,
 * reading both from EnvironmentRepository. The LiveData hold no value until loadEnvironments runs.
 * selectEnvironment writes the choice to the repository before it publishes it, so observers and
 * the repository agree.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalvatro.model.environment.Environment;

import java.util.List;

import repository.EnvironmentRepository;

/**
 * The environment list and the selected ("default") environment for the switcher screen.
 */
public class EnvironmentViewModel extends ViewModel {

    private final EnvironmentRepository repository;
    private final MutableLiveData<List<Environment>> environmentList = new MutableLiveData<>();
    private final MutableLiveData<Environment> defaultEnvironment = new MutableLiveData<>();

    public EnvironmentViewModel(EnvironmentRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<Environment>> getEnvironmentList() {
        return environmentList;
    }

    public LiveData<Environment> getDefaultEnvironment() {
        return defaultEnvironment;
    }

    /**
     * Uses setValue, so it must run on the main thread; both values are read again from the
     * repository on each call.
     */
    public void loadEnvironments() {
        environmentList.setValue(repository.getEnvironments());
        defaultEnvironment.setValue(repository.getSelectedEnvironment());
    }

    public void selectEnvironment(Environment environment) {
        repository.selectEnvironment(environment);
        defaultEnvironment.setValue(environment);
    }
}

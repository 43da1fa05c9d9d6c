/*
 * Builds EnvironmentViewModel with the repository passed to the factory, so the ViewModel can take
 * a constructor argument.
 */
package viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository.EnvironmentRepository;

public class EnvironmentViewModelFactory implements ViewModelProvider.Factory {

    private final EnvironmentRepository repository;

    public EnvironmentViewModelFactory(EnvironmentRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read: every call returns a new EnvironmentViewModel.
        return (T) new EnvironmentViewModel(repository);
    }
}

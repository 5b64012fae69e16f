package androidx.databinding;

/**
 * The component interface that the data binding compiler writes for each app (it does not run in this
 * build). This app has no instance binding adapters, so the interface declares no getters.
 */
public interface DataBindingComponent {
}

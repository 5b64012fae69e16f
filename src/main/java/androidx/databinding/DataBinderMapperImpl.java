package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads by this name (the data binding compiler would write it;
 * it does not run in this build). It merges the app's mapper, which brings in its own dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this entry, DataBindingUtil finds none of the app's bindings.
    addMapper(new com.zenvatix.bluetooth.sync.notifications.DataBinderMapperImpl());
  }
}

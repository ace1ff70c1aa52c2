/*
 * The callback through which EditNamePresenter reports a name that is already saved.
 */
package unnamed;

/**
 * Screen for renaming one tag.
 */
public interface EditNameView extends PresenterView {
    void onNameUpdated(String deviceName);
}

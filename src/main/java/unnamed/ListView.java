/*
 * View contract for ListPresenter, adding nothing beyond PresenterView.
 */
package unnamed;

public interface ListView extends PresenterView {
}

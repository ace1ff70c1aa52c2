/*
 * View contract for MainPresenter, adding nothing beyond PresenterView.
 */
package unnamed;

public interface MainView extends PresenterView {
}

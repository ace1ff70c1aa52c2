/*
 * Presenter for MainView, declaring nothing beyond BasePresenterHolder.
 */
package unnamed;

public class MainPresenter extends BasePresenterHolder<MainView> {
}

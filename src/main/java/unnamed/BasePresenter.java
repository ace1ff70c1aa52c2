/*
 * Holds the view between attachView and detachView, which MvpActivity calls in onCreate and
 * onDestroy.
 */
package unnamed;

/**
 * Holds the screen a presenter reports to, while the screen is alive.
 */
public class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Null once the screen is destroyed.
     */
    public V getView() {
        return view;
    }
}

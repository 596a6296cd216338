/*
 * Inflates the layout named by getLayoutResId() and, once the view exists, passes it to the
 * subclass's onViewReady. openScene and closeScene forward to the hosting BaseActivity, which
 * swaps scenes in its container.
 */
package e3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradezo.framework_library.activity.core.BaseActivity;

/**
 * One screen of a BaseActivity: a fragment with a layout.
 */
public abstract class Scene extends Fragment {

    protected abstract int getLayoutResId();

    // Called when the scene's layout is inflated.
    protected abstract void onViewReady(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    public BaseActivity getBaseActivity() {
        // requireActivity throws when the scene is not attached, and the cast fails if the host is
        // not a BaseActivity.
        return (BaseActivity) requireActivity();
    }

    public void openScene(Scene scene) {
        getBaseActivity().openScene(scene);
    }

    public void closeScene() {
        getBaseActivity().closeScene();
    }
}

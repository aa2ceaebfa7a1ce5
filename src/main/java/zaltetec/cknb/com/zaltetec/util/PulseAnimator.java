/*
 * Item animation for the adapter library's BaseAnimation hook: both animators scale the view to
 * 110 percent and back on each axis together, making it pulse, while duration and start are set by
 * the adapter.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.chad.library.adapter.base.animation.BaseAnimation;

public class PulseAnimator implements BaseAnimation {
    @Override
    public Animator[] animators(View target) {
        return new Animator[]{
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f)
        };
    }
}

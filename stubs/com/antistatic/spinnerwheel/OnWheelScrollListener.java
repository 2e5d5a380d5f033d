// Stand-in for android-spinnerwheel OnWheelScrollListener: told when a wheel starts moving and when it comes to rest.
package com.antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}

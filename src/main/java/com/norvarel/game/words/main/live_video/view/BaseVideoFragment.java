/*
 * Abstract subclass of BaseFragment with no members of its own; anything declared here reaches
 * every subclass.
 */
package com.norvarel.game.words.main.live_video.view;

import com.norvarel.game.words.ui.BaseFragment;

public abstract class BaseVideoFragment extends BaseFragment {

}

/*
 * Stand-in for the multiplemodel library's PagerModelManager, which no registry serves: a small
 * working replacement that holds the pager's fragments and their titles.
 */
package github.chenupt.multiplemodel.viewpager;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PagerModelManager {
    final List<Fragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    public void addCommonFragment(List<Fragment> fragments, List<String> titles) {
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
    }
}

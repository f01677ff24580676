/*
 * Bulletin screen: inflates ml_team_bulletin, then in initView reads the team from the hosting
 * MLMainActivity's Intent. It writes the bulletin titles into tv_bulletin_list, one per line. With
 * onlyFirst it stops after the first title.
 */
package com.raldeto.maiysdk.ui.imui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.ui.activity.MLMainActivity;
import com.raldeto.maiysdk.util.ResourceUtil;

/** The bulletins of team tid, the team MLMainActivity was started with: all titles, or only the first (top banner). */
public class TeamBulletinFragment extends BasesFragment {

    String tid;
    boolean onlyFirst;

    public TeamBulletinFragment(String tid, boolean onlyFirst) {
        this.tid = tid;
        this.onlyFirst = onlyFirst;
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_team_bulletin"), container, false);
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
        TextView tv_bulletin_list = rootView.findViewById(ResourceUtil.getId(mContext, "tv_bulletin_list"));
        StringBuilder titles = new StringBuilder();
        // The cast means this screen only works inside MLMainActivity, and the team's announcement
        // and list must both be non-null.
        for (TeamBulletinInfo.ListBean bulletin : ((MLMainActivity) getActivity()).getTeamBulletinInfo()
                .getAnnouncement().getList()) {
            titles.append(bulletin.getTitle()).append('\n');
            // The break comes after the append, so onlyFirst still keeps the first title.
            if (onlyFirst) {
                break;
            }
        }
        // trim drops the trailing newline: titles A and B build "A\nB\n", which is shown as
        // "A\nB"; an empty list shows "".
        tv_bulletin_list.setText(titles.toString().trim());
    }
}

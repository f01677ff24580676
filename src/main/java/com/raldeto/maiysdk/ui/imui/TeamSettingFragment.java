/*
 * Team settings screen: inflates ml_team_setting and in initView writes the team's name and id
 * into tv_team. The team comes in through the constructor, not from the activity's Intent.
 */
package com.raldeto.maiysdk.ui.imui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.util.ResourceUtil;

/** The team's settings: its name and id. */
public class TeamSettingFragment extends BasesFragment {

    TeamBulletinInfo teamBulletinInfo;

    public TeamSettingFragment(TeamBulletinInfo teamBulletinInfo) {
        this.teamBulletinInfo = teamBulletinInfo;
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_team_setting"), container, false);
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
        TextView tv_team = rootView.findViewById(ResourceUtil.getId(mContext, "tv_team"));
        // String concatenation, so a null name or id prints as "null"; name Dragons and id 1024
        // give "Dragons\n1024".
        tv_team.setText(teamBulletinInfo.getTname() + "\n" + teamBulletinInfo.getTid());
    }
}

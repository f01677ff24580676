/*
 * Serializable data for one team: its id, its name and an announcement that holds a list of
 * bulletins, each with a title. The objects nest so that the whole tree can travel as one Intent
 * extra. TeamBulletinFragment reads the announcement's list for titles, and TeamSettingFragment
 * shows tname and tid.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;
import java.util.List;

/** A team and its bulletins (announcements); the host app hands it to MLMainActivity in its Intent. */
public class TeamBulletinInfo implements Serializable {

    private String tid;
    private String tname;
    private AnnouncementBean announcement;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public AnnouncementBean getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(AnnouncementBean announcement) {
        this.announcement = announcement;
    }

    /**
     * Holds the bulletin list. Readers loop over it without a null check, so it must be set,
     * though it may be empty.
     */
    public static class AnnouncementBean implements Serializable {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * One bulletin; only its title is read.
     */
    public static class ListBean implements Serializable {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

/*
 * Header row model for a QMUI section list, built to feed the section diff. Identity rests on a
 * random UUID, while content equality compares the title and the fold and unfold icons.
 * cloneForDiff snapshots those fields and keeps the UUID, so a snapshot and the live bean still
 * match as the same item.
 */
package com.quaralia.app.bean;

import android.text.TextUtils;

import com.quaralia.app.R;

import java.io.Serializable;
import java.util.UUID;

import com.qmuiteam.qmui.widget.section.QMUISection;

public class MainDrawerHeaderBean implements QMUISection.Model<MainDrawerHeaderBean>, Serializable {
    public String uuid = "";

    public String getUuid() {
        return uuid;
    }

    public MainDrawerHeaderBean() {
        // Every constructor call draws a new random UUID, so two separately built headers with
        // equal titles still count as different items.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public boolean isSameItem(MainDrawerHeaderBean other) {
        if (other == null) return false;
        return TextUtils.equals(uuid, other.uuid);
    }

    @Override
    public boolean isSameContent(MainDrawerHeaderBean other) {
        if (!isSameItem(other)) return false;
        // An icon is compared only when this bean's own icon is non-null; with foldIcon null here
        // and 5 on the other bean, the check still passes.
        boolean iconIsSame = true;
        if (foldIcon != null) {
            iconIsSame = foldIcon.equals(other.foldIcon);
        }
        if (unfoldIcon != null) {
            iconIsSame = iconIsSame && unfoldIcon.equals(other.unfoldIcon);
        }
        return iconIsSame && TextUtils.equals(title, other.title);
    }


    @Override
    public MainDrawerHeaderBean cloneForDiff() {
        MainDrawerHeaderBean mainDrawerHeaderBean = new MainDrawerHeaderBean();
        mainDrawerHeaderBean.setFoldIcon(foldIcon);
        mainDrawerHeaderBean.setUnfoldIcon(unfoldIcon);
        mainDrawerHeaderBean.setTitle(title);
        // Replaces the UUID the constructor just generated, so the clone stays the same item as
        // this bean.
        mainDrawerHeaderBean.uuid = uuid;
        return mainDrawerHeaderBean;
    }

    public String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    public Object unfoldIcon = R.mipmap.img_nav_pulldown;

    public Object foldIcon = null;

    public void setUnfoldIcon(Object unfoldIcon) {
        this.unfoldIcon = unfoldIcon;
    }

    public Object getUnfoldIcon() {
        return unfoldIcon;
    }

    public void setFoldIcon(Object foldIcon) {
        this.foldIcon = foldIcon;
    }

    public Object getFoldIcon() {
        return foldIcon;
    }

    @Override
    public String toString() {
        return "MainDrawerHeaderBean{" +
                "uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", foldIcon=" + foldIcon +
                ", unfoldIcon=" + unfoldIcon +
                '}';
    }
}

/*
 * Row model for a QMUI section list, whose diff relies on the UUID for identity. Content equality
 * covers icon, rightIcon, title and selected. Fields outside the diff, such as backgroundimgurl,
 * leftIconUrl and portalguid, are carried alongside for other uses.
 */
package com.quaralia.app.bean;

import android.text.TextUtils;

import com.quaralia.app.R;

import java.io.Serializable;
import java.util.UUID;

import com.qmuiteam.qmui.widget.section.QMUISection;

public class MainDrawerItemBean implements QMUISection.Model<MainDrawerItemBean>, Serializable {
    public String uuid = "";

    public String getUuid() {
        return uuid;
    }

    public MainDrawerItemBean() {
        // A fresh random UUID per instance means only cloneForDiff, or direct assignment of uuid,
        // makes two beans the same item.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public boolean isSameItem(MainDrawerItemBean other) {
        if (other == null) return false;
        return TextUtils.equals(uuid, other.uuid);
    }

    @Override
    public boolean isSameContent(MainDrawerItemBean other) {
        if (!isSameItem(other)) return false;
        boolean iconIsSame = true;
        // A null icon on this side skips the comparison, so it matches any icon on the other bean;
        // the same holds for rightIcon below.
        if (icon != null) {
            iconIsSame = icon.equals(other.icon);
        }
        if (rightIcon != null) {
            iconIsSame = iconIsSame && rightIcon.equals(other.rightIcon);
        }
        // selected is part of content, so toggling it alone makes the diff treat the row as
        // changed.
        return iconIsSame && TextUtils.equals(title, other.title) && selected == other.selected;
    }


    @Override
    public MainDrawerItemBean cloneForDiff() {
        MainDrawerItemBean mainDrawerItemBean = new MainDrawerItemBean();
        mainDrawerItemBean.setIcon(icon);
        mainDrawerItemBean.setTitle(title);
        // Keeps identity across the snapshot. backgroundimgurl, leftIconUrl and portalguid are not
        // copied, so the clone holds "", null and "" for them.
        mainDrawerItemBean.uuid = uuid;
        mainDrawerItemBean.setRightIcon(rightIcon);
        mainDrawerItemBean.selected = selected;
        return mainDrawerItemBean;
    }


    public String title = "";

    public String backgroundimgurl = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundimgurl(String backgroundimgurl) {
        this.backgroundimgurl = backgroundimgurl;
    }

    public String getBackgroundimgurl() {
        return backgroundimgurl;
    }

    public Object icon = R.drawable.ic_subdirectory_arrow_right_grey_24dp;

    public String leftIconUrl;

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public Object getIcon() {
        return icon;
    }

    public void setLeftIconUrl(String leftIconUrl) {
        this.leftIconUrl = leftIconUrl;
    }

    public String getLeftIconUrl() {
        return leftIconUrl;
    }

    /**
     * Default right icon, shown together with the selected flag; changing rightIcon alters the
     * content comparison only when this bean's value is non-null.
     */
    public Object rightIcon = R.mipmap.img_btn_selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRightIcon(Object rightIcon) {
        this.rightIcon = rightIcon;
    }

    public Object getRightIcon() {
        return rightIcon;
    }

    public boolean selected = false;

    @Override
    public String toString() {
        return "MainDrawerItemBean{" +
                "uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", backgroundimgurl='" + backgroundimgurl + '\'' +
                ", icon=" + icon +
                ", rightIcon=" + rightIcon +
                ", selected=" + selected +
                '}';
    }

    public String portalguid = "";

    public void setPortalguid(String portalguid) {
        this.portalguid = portalguid;
    }

    public String getPortalguid() {
        return portalguid;
    }
}

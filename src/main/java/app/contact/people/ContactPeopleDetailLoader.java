/*
 * Requests one user's detail from the server provider and caches the parsed bean in
 * contactPeopleDetail. It then records that user as a recent contact through the local provider.
 * The caller's callback receives the raw JSON reply, not the bean, and getContactPeopleDetail
 * returns whatever bean was last stored.
 */
package app.contact.people;

import android.text.TextUtils;

import com.quaralia.app.v820.main.contact.bean.ContactPeopleDetailBean;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import app.common.AppContext;
import app.core.callback.ResponseCallback;

public class ContactPeopleDetailLoader {

    public final Gson gson = new Gson();
    /**
     * Null until a reply has been parsed.
     */
    public ContactPeopleDetailBean contactPeopleDetail;

    public ContactPeopleDetailBean getContactPeopleDetail() {
        return contactPeopleDetail;
    }

    public void fetchUserDetail(String userGuid, String sequenceId, String dimensionGuid, ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>(4);
        params.put("method", "getUserDetailDimension");
        params.put("photourl_optimize", "1");
        // The user guid is preferred; the sequence id is sent only when the guid is null or empty,
        // so only one of the two keys is present.
        if (!TextUtils.isEmpty(userGuid)) {
            params.put("userguid", userGuid);
        } else {
            params.put("sequenceid", sequenceId);
        }
        // dimensionGuid is put as given, and HashMap accepts a null value.
        params.put("dimensionguid", dimensionGuid);
        PluginRouter.getInstance().callByPath(AppContext.getApplication(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject t) {
                ContactPeopleDetailBean parsed = null;
                try {
                    // On a parse failure the field keeps its earlier value, and the
                    // recent-contact step below is skipped.
                    parsed = gson.fromJson(t, new TypeToken<ContactPeopleDetailBean>() {
                    }.getType());
                    contactPeopleDetail = parsed;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The caller is answered with the raw reply before the recent-contact call, even
                // when parsing failed.
                if (callback != null) callback.onResponse(t);
                //添加到最近联系人
                if (parsed != null) {
                    // The values are copied from the bean just parsed; a getter that returns null
                    // puts null into the map.
                    Map<String, String> paramsRecent = new HashMap<>(6);

                    paramsRecent.put("method", "addRecentContact");
                    paramsRecent.put("userguid", contactPeopleDetail.getUserguid());
                    paramsRecent.put("photourl", contactPeopleDetail.getPhotourl());
                    paramsRecent.put("displayname", contactPeopleDetail.getDisplayname());
                    paramsRecent.put("title", contactPeopleDetail.getTitle());
                    paramsRecent.put("sequenceid", contactPeopleDetail.getSequenceid());
                    paramsRecent.put("currentsecondou", contactPeopleDetail.getCurrentsecondou());
                    paramsRecent.put("remark", contactPeopleDetail.getRemark());

                    // With a null callback, the outcome of the recent-contact write is not
                    // reported anywhere.
                    PluginRouter.getInstance().callByPath(AppContext.getApplication(), "contact.provider.localOperation", paramsRecent, null);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg, JsonObject result) {
                // On failure the error is passed through unchanged, and no recent contact is
                // added.
                if (callback != null) callback.onFailure(errorCode, msg, result);
            }
        });
    }
}

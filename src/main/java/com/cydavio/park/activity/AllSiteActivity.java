/*
 * Shows every site from the server, sorted by the first pinyin letter of its name, and posts the
 * tapped one on EventBus before closing. initialize sets the click listener and starts the
 * request. The response's "sites" array fills mSites, which is sorted first and only then turned
 * into display strings in the same order. A list position therefore indexes straight into mSites.
 */
package com.cydavio.park.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.Event.EventRegist;
import com.cydavio.park.R;
import com.cydavio.park.bean.SortModel;
import com.cydavio.park.biz.RegisterGetSiteBiz;
import com.cydavio.park.common.PinyinCompatator;
import com.cydavio.park.constants.AppConfig;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 注册时选择站点：全部站点按名称拼音首字母排序，选中后以EventRegist(Type 1)回传
 */
public class AllSiteActivity extends BaseActivity {

    private ListView listView;
    /**
     * Kept in display order; the click handler depends on list positions matching indexes here.
     */
    private final List<SortModel> mSites = new ArrayList<SortModel>();

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        setContentView(R.layout.actvity_site_select_list);
    }

    @Override
    public void findView() {
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void initialize() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches mSites because the adapter's rows were built from the list
                // after sorting.
                SortModel site = mSites.get(position);
                EventRegist eventRegist = new EventRegist();
                eventRegist.Type = 1;
                eventRegist.name = site.getName();
                eventRegist.id = site.getId();
                eventRegist.unionId = site.getUnionId();
                eventRegist.appType = site.getAppType();
                eventRegist.domainName = site.getDomainName();
                eventRegist.loginBgFileld = site.getLoginBgFileId();
                EventBus.getDefault().post(eventRegist);
                // The picker closes once the chosen site has been posted.
                finish();
            }
        });
        new RegisterGetSiteBiz(new RegisterGetSiteBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // Invalid JSON, or a missing or non-array "sites", throws JSONException and
                    // shows a toast. The list is then never given an adapter.
                    showSites(new JSONObject(result).getJSONArray("sites"));
                } catch (JSONException e) {
                    ToastUtil.show(AllSiteActivity.this, "站点数据有误");
                }
            }

            @Override
            public void onResponeFail(String resString, int responseCode) {
                ToastUtil.show(AllSiteActivity.this, resString);
            }
        }).request(AppConfig.APPTYPE_INFO);
    }

    private void showSites(JSONArray sites) throws JSONException {
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            SortModel model = new SortModel();
            // optString returns "" for a missing key, so getSortLetter gets an empty name rather
            // than null.
            model.setName(site.optString("name"));
            model.setId(site.optString("id"));
            model.setUnionId(site.optString("unionId"));
            model.setAppType(site.optString("appType"));
            model.setDomainName(site.optString("domainName"));
            model.setLoginBgFileId(site.optString("loginBgFileId"));
            model.setSortLetters(getSortLetter(model.getName()));
            mSites.add(model);
        }
        // Sorting happens before the names are built, so the rows and mSites share one order.
        Collections.sort(mSites, new PinyinCompatator());
        List<String> names = new ArrayList<String>();
        for (SortModel model : mSites) {
            // Each row is the sort letter, two spaces, then the name; a site "Park" shows as "P
            // Park".
            names.add(model.getSortLetters() + "  " + model.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * 名称首字的拼音首字母（大写），不是字母的归入"#"
     */
    private static String getSortLetter(String name) {
        // An empty name would make charAt(0) throw.
        if (name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        // pinyin4j returns null for a character that is not Chinese; for a Chinese one it returns
        // its readings, of which the first is used.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        // A non-Chinese first character is used as it is: "apple" gives "a", and then "A" below.
        String letter = pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : String.valueOf(first);
        letter = letter.toUpperCase();
        // Only one letter A–Z is kept; digits and other symbols, such as "1", fall under "#".
        return letter.matches("[A-Z]") ? letter : "#";
    }
}

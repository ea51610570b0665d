/*
 * Shows traffic events and construction work for one road on two pages of a ViewPager, switched by
 * a radio group. The road id comes from the "RoadOldID" extra and can be changed later through
 * setLoadRoad. Each page keeps the road id it last loaded. A page reloads only when it is shown,
 * or is the current page, and that id differs from roadId.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.widget.ConstructionView;
import com.belrero.gst.widget.EventView;
import com.belrero.inject.InjectView;

import java.util.LinkedList;
import java.util.List;

public class RoadTrafficEventActivity extends BaseActivity {

    @InjectView(id = R.id.rbgEventType)
    RadioGroup rbgEventType;
    @InjectView(id = R.id.rbTrafficEvent)
    RadioButton rbTrafficEvent;
    @InjectView(id = R.id.rbConstruction)
    RadioButton rbConstruction;
    @InjectView(id = R.id.rbOutLine)
    RadioButton rbOutLine;
    @InjectView(id = R.id.pager)
    ViewPager pager;
    BasePageAdapter adapter;
    List<View> views;
    /**
     * True between onPause and onResume; setLoadRoad holds off loading while it is set.
     */
    boolean isPause = false;

    private int roadId;
    /**
     * Not assigned in this class, so it stays 0, and onResume calls loadData for any nonzero
     * roadId.
     */
    private int oldRoadId;
    private int currIndex = 0;
    /**
     * -1 means the page has not been marked as loaded, so its first showing reloads it even though
     * init already loaded it. Example: with roadId 5 and currIndex 0 on the first onResume,
     * eventOldRoadid -1 differs from 5, so eventView loads 5, the id becomes 5, and onReLoad runs.
     */
    private int constructionOldRoadid = -1, eventOldRoadid = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_trafficevent);
        init();
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (oldRoadId != roadId) {
            loadData();
        }
        isPause = false;
        super.onResume();
    }

    public void setLoadRoad(int roadoldid) {
        roadId = roadoldid;
        // While paused, the new road waits for onResume, which calls loadData again.
        if (!isPause)
            loadData();
    }

    ConstructionView constructionView;
    EventView eventView;

    private void init() {
        roadId = ObjectHelper.GetBundleInt(this, "RoadOldID");
        // Checked before the listener below is set, so it does not move the pager.
        rbTrafficEvent.setChecked(true);
        rbOutLine.setVisibility(View.GONE);
        views = new LinkedList<View>();
        constructionView = new ConstructionView(this);
        eventView = new EventView(this);

        constructionView.loadData(roadId);
        eventView.loadData(roadId);

        pager.setEnabled(false);
        // The order sets the page indexes: 0 is events and 1 is construction, matching the
        // currIndex checks.
        views.add(eventView);
        views.add(constructionView);
        eventView.onLoad();
        adapter = new BasePageAdapter(this, views);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currIndex = position;
                // Selecting a page also checks the matching radio button, so the pager and the
                // buttons stay in step.
                if (currIndex == 1) {
                    if (constructionOldRoadid != roadId) {
                        constructionView.loadData(roadId);
                        constructionOldRoadid = roadId;
                        ((ViewBase) views.get(position)).onReLoad();
                    }
                    rbConstruction.setChecked(true);
                } else if (currIndex == 0) {
                    if (eventOldRoadid != roadId) {
                        eventView.loadData(roadId);
                        eventOldRoadid = roadId;
                        ((ViewBase) views.get(position)).onReLoad();
                    }
                    rbTrafficEvent.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rbgEventType
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        GetCheckedChanged();
                    }
                });
    }

    private void GetCheckedChanged() {
        // The outline button is hidden, so this case normally falls through to the two pages.
        if (!rbOutLine.isChecked()) {
            if (rbTrafficEvent.isChecked()) {
                pager.setCurrentItem(0);
            } else if (rbConstruction.isChecked()) {
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * Reloads only the current page; the other page catches up in onPageSelected when it is shown.
     */
    private void loadData() {
        if (currIndex == 1) {
            if (constructionOldRoadid != roadId) {
                constructionView.loadData(roadId);
                constructionOldRoadid = roadId;
                ((ViewBase) views.get(currIndex)).onReLoad();
            }
        } else if (currIndex == 0) {
            if (eventOldRoadid != roadId) {
                eventView.loadData(roadId);
                eventOldRoadid = roadId;
                ((ViewBase) views.get(currIndex)).onReLoad();
            }
        }
    }

}

/*
 * Shows the signed-in user's notifications from the local database in two swipeable pages, one for
 * user messages and one for system messages. onCreate copies each stored row into a MessageModel
 * for its page's adapter and sets up a ViewPager over the two inflated page views. It then marks
 * every unread stored row as read in a single database update. The tab headers and the pager are
 * kept in step from two places: tapping a header highlights it and moves the pager, and swiping
 * fires onPageSelected, which applies the same highlight. The clear button empties both on-screen
 * lists and deletes the user's messages from the database.
 */
package com.renrenex.android.chs.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.model.db.MessageDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.LocalDBService;

import java.util.ArrayList;
import java.util.List;

public class NoticeCentreActicity extends BaseActivity implements View.OnClickListener {

    /**
     * Page views in pager order: index 0 is user messages and index 1 is system messages. The
     * pager adapter, the page titles and the tab handlers all rely on this order.
     */
    private List<View> viewList;
    private ViewPager viewPager;
    private View userMessageView;
    private View systemMessageView;
    private ListView userMessageListView;
    private ListView systemMessageListView;
    /**
     * Both pages use the same adapter class; the item listeners and the clear button reach its
     * backing list through getDataList.
     */
    private UserMessageAdapter userMessageAdapter;
    private UserMessageAdapter systemMessageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticecentre);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rel_userMessage).setOnClickListener(this);
        findViewById(R.id.rel_SystemMessage).setOnClickListener(this);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("通知中心");
        TextView txtEmpty = ((TextView) findViewById(R.id.txt_sure));
        txtEmpty.setText("清空");
        txtEmpty.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_userMessage)).setTextColor(0xfff7514b);

        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        // The page views are inflated without a parent because the pager adapter adds them to its
        // container and removes them itself.
        userMessageView = lf.inflate(R.layout.useritem_inuseritem, null);
        systemMessageView = lf.inflate(R.layout.useritem_outuseritem, null);
        viewList = new ArrayList<View>();
        viewList.add(userMessageView);
        viewList.add(systemMessageView);

        //用户消息的list
        List<MessageDBModel> userMessageList = new LocalDBService().getUserMessages(HSGlobal.getInstance().getUser_id());
        List<MessageModel> userMessageModelList = new ArrayList<>();
        // Each database row is copied field by field into a new MessageModel, so the read flags
        // changed at the end of onCreate apply to the rows and not to these on-screen copies.
        for (MessageDBModel model : userMessageList) {
            MessageModel modelTemp = new MessageModel();
            modelTemp.setSelf_user_id(model.self_user_id);
            modelTemp.setAnother_user_id(model.another_user_id);
            modelTemp.setCircle_id(model.circle_id);
            modelTemp.setMessage_type(model.message_type);
            modelTemp.setText_type(model.text_type);
            modelTemp.setUser_avatar(model.user_avatar);
            modelTemp.setCreate_date(model.create_date);
            modelTemp.setMessage_content(model.message_content);
            modelTemp.setNick_name(model.nick_name);
            modelTemp.setReadFlag(model.read_flag);
            userMessageModelList.add(modelTemp);
        }
        // The two page layouts use different list ids: lv_Receipt here and lv_outReceipt for
        // system messages.
        userMessageListView = (ListView) userMessageView.findViewById(R.id.lv_Receipt);
        userMessageAdapter = new UserMessageAdapter(this, userMessageModelList);
        userMessageListView.setAdapter(userMessageAdapter);
        userMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap marks only the in-memory model as read and redraws the list; nothing is
                // written to the database here.
                userMessageAdapter.getDataList().get(i).setReadFlag(1);
                userMessageAdapter.notifyDataSetChanged();
            }
        });


        //系统消息的list
        List<MessageDBModel> systemMessageList = new LocalDBService().getSystemMessages(HSGlobal.getInstance().getUser_id());
        List<MessageModel> systemMessageModelList = new ArrayList<>();
        for (MessageDBModel model : systemMessageList) {
            MessageModel modelTemp = new MessageModel();
            modelTemp.setSelf_user_id(model.self_user_id);
            modelTemp.setAnother_user_id(model.another_user_id);
            modelTemp.setCircle_id(model.circle_id);
            modelTemp.setMessage_type(model.message_type);
            modelTemp.setText_type(model.text_type);
            modelTemp.setUser_avatar(model.user_avatar);
            modelTemp.setCreate_date(model.create_date);
            modelTemp.setMessage_content(model.message_content);
            modelTemp.setNick_name(model.nick_name);
            modelTemp.setReadFlag(model.read_flag);
            systemMessageModelList.add(modelTemp);
        }
        systemMessageListView = (ListView) systemMessageView.findViewById(R.id.lv_outReceipt);
        systemMessageAdapter = new UserMessageAdapter(this, systemMessageModelList);
        systemMessageListView.setAdapter(systemMessageAdapter);
        systemMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                systemMessageAdapter.getDataList().get(i).setReadFlag(1);
                systemMessageAdapter.notifyDataSetChanged();
            }
        });

        // Pages are never rebuilt. instantiateItem adds the prebuilt view for the position and
        // returns that view as the page key, and isViewFromObject compares by identity.
        // destroyItem removes the view again, so a view is never in two containers.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles are internal labels; any position other than 0 is treated as the
                // system page.
                return position == 0 ? "inView" : "outView";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    TextView txt_userMessage = (TextView) findViewById(R.id.txt_userMessage);
                    txt_userMessage.setTextColor(0xfff7514b);
                    RelativeLayout rel_userMessage = (RelativeLayout) findViewById(R.id.rel_all);
                    rel_userMessage.setVisibility(View.VISIBLE);
                    TextView txt_SystemMessage = (TextView) findViewById(R.id.txt_SystemMessage);
                    txt_SystemMessage.setTextColor(Color.BLACK);
                    RelativeLayout rel_systemMessage = (RelativeLayout) findViewById(R.id.rel_systemMessage);
                    rel_systemMessage.setVisibility(View.GONE);
                } else {
                    TextView txt_userMessage = (TextView) findViewById(R.id.txt_userMessage);
                    txt_userMessage.setTextColor(Color.BLACK);
                    RelativeLayout rel_userMessage = (RelativeLayout) findViewById(R.id.rel_all);
                    rel_userMessage.setVisibility(View.GONE);
                    TextView txt_SystemMessage = (TextView) findViewById(R.id.txt_SystemMessage);
                    txt_SystemMessage.setTextColor(0xfff7514b);
                    RelativeLayout rel_systemMessage = (RelativeLayout) findViewById(R.id.rel_systemMessage);
                    rel_systemMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        //将所有消息置为已读
        List<MessageDBModel> readMessageList = new ArrayList<>();
        for(MessageDBModel temp : userMessageList){
            if(temp.read_flag == 0){
                temp.read_flag = 1;
                readMessageList.add(temp);
            }
        }
        for(MessageDBModel temp : systemMessageList){
            if(temp.read_flag == 0){
                temp.read_flag = 1;
                readMessageList.add(temp);
            }
        }
        // Called even when no row was unread, in which case the list is empty.
        new LocalDBService().updateMessageReadFlagList(readMessageList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rel_userMessage:
                TextView txt_userMessage = (TextView) findViewById(R.id.txt_userMessage);
                txt_userMessage.setTextColor(0xfff7514b);
                RelativeLayout rel_userMessage = (RelativeLayout) findViewById(R.id.rel_all);
                rel_userMessage.setVisibility(View.VISIBLE);
                TextView txt_SystemMessage = (TextView) findViewById(R.id.txt_SystemMessage);
                txt_SystemMessage.setTextColor(Color.BLACK);
                RelativeLayout rel_systemMessage = (RelativeLayout) findViewById(R.id.rel_systemMessage);
                rel_systemMessage.setVisibility(View.GONE);
                // When the page changes, the pager also fires onPageSelected, which reapplies the
                // same highlight.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.rel_SystemMessage:
                TextView txt_userMessage1 = (TextView) findViewById(R.id.txt_userMessage);
                txt_userMessage1.setTextColor(Color.BLACK);
                RelativeLayout rel_userMessage1 = (RelativeLayout) findViewById(R.id.rel_all);
                rel_userMessage1.setVisibility(View.GONE);
                TextView txt_SystemMessage1 = (TextView) findViewById(R.id.txt_SystemMessage);
                txt_SystemMessage1.setTextColor(0xfff7514b);
                RelativeLayout rel_systemMessage1 = (RelativeLayout) findViewById(R.id.rel_systemMessage);
                rel_systemMessage1.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.txt_sure:
                // Clearing empties each adapter's list in place through getDataList and redraws
                // it, then deletes the user's messages from the database; the pages are not
                // reloaded from the database.
                userMessageAdapter.getDataList().clear();
                userMessageAdapter.notifyDataSetChanged();
                systemMessageAdapter.getDataList().clear();
                systemMessageAdapter.notifyDataSetChanged();
                new LocalDBService().clearUsrSysMessages(HSGlobal.getInstance().getUser_id());
                break;
            default:
                break;
        }
    }
}

/*
 * Fragment that loads one topic by id and shows it as an expandable list under a banner header.
 * onCreate reads the topic id from the arguments, onCreateView builds the list, header and retry
 * handling, and onActivityCreated starts the request. A successful response sets the title, the
 * banner and one of two adapters, chosen by the topic's template value. The fragment is the
 * adapters' change listener and expands every group after each refresh, while group clicks are
 * consumed, so groups stay open.
 */
package com.evralio.market.applist.subject;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.common.util.UriUtil;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.bean.Response;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.market.api.HttpClient;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.mode.TemplateTopic;
import com.yyp.market.R;

/**
 * @ Module: 专题展示
 *
 */
public class TopicFragment extends BaseFragment implements TopicChangeListener {

    /**
     * Argument key for the topic id; the message id is stored under its own key "messageId".
     */
    private final static String ARG_TOPIC_ID = "param1";

    private int topicId;

    private ExpandableListView listView;

    private ImageView bannerView;
    private BaseExpandableListAdapter adapter;

    /**
     * @ param topicId 专题id
     */
    public static TopicFragment newInstance(int topicId, String messageId) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TOPIC_ID, topicId);
        // An empty message id is not stored, so showTopic later reads null for it.
        if (!TextUtils.isEmpty(messageId)) {
            args.putString("messageId", messageId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void restoreTag(String tag) {

    }

    @Override
    public String getSupportTag() {
        return null;
    }

    public TopicFragment() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments topicId stays 0 and that id is requested.
        if (getArguments() != null) {
            topicId = getArguments().getInt(ARG_TOPIC_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_top, container, false);

        bindLoadingViews(view);

        // Retry reloads only when a network is available; otherwise it shows a toast and leaves
        // the current state.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils
                        .isNetworkAvailable(AppPrefs.getAppContext())) {
                    loadTopic();
                } else {
                    Toast.makeText(
                            AppPrefs.getAppContext(),
                            R.string.show_status_too_many_retires,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView = (ExpandableListView) view.findViewById(R.id.lv_list);
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(
                AppPrefs.getAppContext()).inflate(R.layout.topic_head,
                listView, false);
        bannerView = (ImageView) headerView.findViewById(R.id.iv_topic);

        // The header holding the banner is added as not selectable, so it scrolls with the list
        // but takes no selection.
        listView.addHeaderView(headerView, null, false);
        // Together with onDataChanged expanding every group, this keeps all chapters open.
        disableGroupClick();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until onCreateView has set up listView, which loadTopic uses.
        loadTopic();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDataChanged() {
        // Runs after every adapter refresh, so groups are expanded again whenever the data
        // changes.
        if (listView != null) {
            if (adapter != null) {
                int groupCount = adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    private void disableGroupClick() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list never collapses or expands a
                // group on tap.
                return true;
            }
        });
    }

    private void loadTopic() {
        // The list is hidden and loading state 1 is set before the request; success moves to state
        // 0, and a failure or a bad response to state 2.
        listView.setVisibility(View.GONE);
        setLoadingState(1);

        com.evralio.framework.http.Call<Response<TemplateTopic>> call = HttpClient
                .get().getTopicInfo(
                        topicId);
        call.enqueue(new Callback<Response<TemplateTopic>>() {
            @Override
            public void onSuccess(
                    com.evralio.framework.http.Call<Response<TemplateTopic>> call,
                    Response<TemplateTopic> response) {
                // The response is used only while the fragment is still attached, since showTopic
                // needs its activity and views.
                if (isAdded()) {
                    TemplateTopic topic = response.getData();
                    // Both a success code and non-null data are needed; either failing gives state
                    // 2.
                    if (ServiceProxy.isSuccess(response.getCode())
                            && topic != null) {
                        showTopic(topic);
                    } else {
                        setLoadingState(2);
                    }
                }
            }

            @Override
            public void onFailure(
                    com.evralio.framework.http.Call<Response<TemplateTopic>> call,
                    Throwable t) {
                setLoadingState(2);
            }
        });
    }

    private void showTopic(TemplateTopic topic) {
        FragmentActivity activity = getActivity();
        // The title is passed on only when the host is a TopicActivity.
        if (activity instanceof TopicActivity) {
            ((TopicActivity) activity).showTitle(topic.getTitle());
        }
        bannerView.setImageURI(UriUtil.parseUriOrNull(topic.getBanner_img_url()));
        // Template 1 uses ChapterExpandAdapter; any other value uses TopicAdapter, each given this
        // fragment as listener and the optional message id.
        if (1 == topic.getTemplate()) {
            adapter = new ChapterExpandAdapter(getActivity(),
                    this, topic.getChapter(), topicId).setMessageId(getArguments().getString("messageId"));
        } else {
            adapter = new TopicAdapter(getActivity(), this,
                    topic.getChapter(), topicId).setPushId(getArguments().getString("messageId"));
        }
        listView.setAdapter(adapter);
        // Calling this right after setAdapter also reaches onDataChanged, which expands all groups
        // of the new data.
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);

        setLoadingState(0);
    }
}

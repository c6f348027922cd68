package com.zalnevex.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter;
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.zalnevex.app.R;
import com.zalnevex.app.model.MessageListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest {
    private final ArrayList<MessageListEntity> items = new ArrayList<>();
    private final Object[] clicked = new Object[1];
    private int loadMoreCalls;

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsBindTheirItemsClickGivesTheItemAndFooterFollowsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        items.add(new MessageListEntity("1", "u", "2024-01-02", "13800000001", "first", null, 0));
        items.add(new MessageListEntity("2", "u", "2024-01-03", "13800000002", "second", null, 0));
        final MessageListAdapter adapter = new MessageListAdapter(activity, items, R.layout.recycler_item_my_message);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked[0] = adapter.getItem(position);
            }
        });
        LoadMoreWrapper wrapper = new LoadMoreWrapper(activity, adapter)
                .setLoadMoreView(android.R.layout.simple_list_item_1)
                .setNoMoreView(android.R.layout.simple_list_item_2)
                .setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadMoreCalls++;
                    }
                });
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(wrapper);
        layout(rv);

        assertEquals(3, rv.getChildCount());
        assertEquals("13800000002", text(rv.getChildAt(1), R.id.tv_user_phone));
        assertEquals("2024-01-03", text(rv.getChildAt(1), R.id.tv_create_date));
        assertEquals("second", text(rv.getChildAt(1), R.id.tv_msg_content));
        rv.getChildAt(1).performClick();
        assertEquals(items.get(1), clicked[0]);
        assertNull(adapter.getItem(2));

        // State 0: the load-more footer shows and asks for the next page; state 1: the no-more footer.
        assertNull(rv.getChildAt(2).findViewById(android.R.id.text2));
        assertEquals(1, loadMoreCalls);
        wrapper.setLoadMoreState(1);
        layout(rv);
        assertNotNull(rv.getChildAt(2).findViewById(android.R.id.text2));
        assertEquals(1, loadMoreCalls);

        // The adapter keeps the caller's list: a row added to it shows after a notify.
        items.add(new MessageListEntity("3", "u", "2024-01-04", "13800000003", "third", null, 0));
        wrapper.notifyDataSetChanged();
        layout(rv);
        assertEquals("third", text(rv.getChildAt(2), R.id.tv_msg_content));
    }
}

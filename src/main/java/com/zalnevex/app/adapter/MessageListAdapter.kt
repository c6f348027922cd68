/*
 * Fills each message row with the sender's phone, the creation date and the message text, taken
 * straight from MessageListEntity; it keeps no state and sets no click handling.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.MessageListEntity

/**
 * 消息列表适配器
 *
 * 职责：将MessageListEntity数据模型绑定到消息条目布局，
 * 展示留言的手机号、发送时间和消息内容。
 */
class MessageListAdapter(
    context: Context, data: ArrayList<MessageListEntity>, layout: Int
) : CommonAdapter<MessageListEntity>(context, data, layout) {

    /**
     * 绑定单行消息条目数据
     * @param holder ViewHolder实例
     * @param message 当前消息数据实体
     * @param position 列表位置索引
     */
    override fun convert(holder: ViewHolder, message: MessageListEntity, position: Int) {
        holder.setText(R.id.tv_user_phone, message.phone)
        holder.setText(R.id.tv_create_date, message.createDate)
        // Values are set as given, with no formatting or null substitution.
        holder.setText(R.id.tv_msg_content, message.message)
    }
}

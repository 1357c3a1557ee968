/*
 * Shows a list of message rows in a RecyclerView, each with a title and an action label that run
 * the item's callbacks when tapped. Items are added or replaced by id through addOrUpdateMessage,
 * which keeps the list sorted by sortOrder and refreshes the view. The list is created lazily, so
 * the adapter reports zero items until the first call. The shared clickable flag gates both tap
 * callbacks for every row.
 */
package co.evmetec.sdk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.evmetec.sdk.databinding.RowMessageBinding

class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    class MessageItem(
        val id: String,
        val title: String,
        val message: String?,
        val actionText: String?,
        val action : () -> Unit,
        val titleAction : (() -> Unit)?) {

        /**
         * Read only when addOrUpdateMessage sorts, so a change takes effect at the next add or
         * update.
         */
        var sortOrder = 0

    }

    private var messages: MutableList<MessageItem>? = null

    var clickable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = RowMessageBinding.inflate(inflater, parent, false)
        return MessageViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return messages?.size ?: 0
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages?.get(position)
        if (message != null) {
            holder.bind(message)
        }
    }

    /**
     * Add (or update an existing) message in the list. This will cause a refresh event in the
     * list.
     */
    fun addOrUpdateMessage(messageData: MessageItem) {
        if (messages == null) {
            messages = mutableListOf()
        }
        val currentMessages = messages ?: return

        // Matching is by id only: an item with an existing id replaces the old one at its
        // position, so adding ids a, b, then b again leaves two items.
        val currentMessage = currentMessages.find { messageData.id == it.id }
        if (currentMessage == null) {
            currentMessages.add(messageData)
            notifyItemInserted(currentMessages.lastIndex)
        } else {
            val index = currentMessages.indexOf(currentMessage)
            currentMessages[index] = messageData
            notifyItemChanged(index)
        }
        // always sort
        if (currentMessages.size > 1) {
            // sortWith is stable, so items with equal sortOrder keep their insertion order; the
            // full refresh below covers positions the sort moved.
            currentMessages.sortWith(MessageComparator())
        }
        notifyDataSetChanged()

    }

    /**
     * Comparator for sorting messages based on their [MessageItem.sortOrder]
     */
    class MessageComparator : Comparator<MessageItem> {
        override fun compare(a: MessageItem, b: MessageItem): Int = compareValues(a.sortOrder, b.sortOrder)
    }

    inner class MessageViewHolder(private val binding: RowMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Remembered by bind so the click listeners, set once in init, act on whichever item the
         * recycled holder shows now.
         */
        private var message: MessageItem? = null

        init {
            binding.action.setOnClickListener { onActionClick(it) }
            binding.title.setOnClickListener { onTitleActionClick(it) }
        }

        fun bind(message: MessageItem) {
            this.message = message

            binding.title.text = message.title
            binding.action.text = message.actionText
        }

        private fun onActionClick(view: View) {
            if (clickable) {
                message?.action?.invoke()
            }
        }

        private fun onTitleActionClick(view: View) {
            if (clickable) {
                message?.titleAction?.invoke()
            }
        }
    }
}

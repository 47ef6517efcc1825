/*
 * Shows saved results in a RecyclerView: each item is a pair whose first value is the score and
 * second the name, and each row inflates item_result and fills its two text views from that pair.
 * New lists arrive through ListAdapter's submitList, which diffs them with Same.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.aviator.classic.Smetana.R

/** Lists the (score, name) pairs of the saved results, one row each. */
class ResultsAdapter : ListAdapter<Pair<String, String>, ResultsAdapter.Holder>(Same) {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_result, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (score, name) = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tvResultScore).text = score
        holder.itemView.findViewById<TextView>(R.id.tvResultName).text = name
    }

    /**
     * Compares whole pairs for both identity and content, so two rows with the same score and name
     * count as one item, and any change to either value makes a row a different item.
     */
    private object Same : DiffUtil.ItemCallback<Pair<String, String>>() {
        override fun areItemsTheSame(oldItem: Pair<String, String>, newItem: Pair<String, String>) = oldItem == newItem
        override fun areContentsTheSame(oldItem: Pair<String, String>, newItem: Pair<String, String>) = oldItem == newItem
    }
}

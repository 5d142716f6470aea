/*
 * Shows ValueProp rows, each an image and a title, through a ListAdapter. Submitted lists are
 * diffed off the main thread, and only the rows that changed are rebound. DiffCallback identifies
 * rows by title and compares their contents with data-class equality.
 */
package com.cylara.identity.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.ValuePropRowBinding

class ValuePropAdapter : ListAdapter<ValueProp, ValuePropAdapter.ViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ValuePropRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        holder.bind(item)
    }

    inner class ViewHolder(
        private val binding: ValuePropRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(valueProp: ValueProp) {
            with(binding) {
                valuePropImage.setImageResource(valueProp.image)
                valuePropText.let {
                    it.text = valueProp.title
                    // Uses the password "checked" content description with the title as its
                    // argument, so each row is announced the same way as a passed requirement.
                    it.contentDescription = it.context.getString(
                        R.string.identity_password_validation_checked_content_description,
                        it.text
                    )
                }
            }
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<ValueProp>() {
        /**
         * Identity is the title alone, so two props with the same title count as one item. An
         * image change under an unchanged title arrives as a content change through data-class
         * equality and rebinds that row in place.
         */
        override fun areItemsTheSame(
            oldItem: ValueProp,
            newItem: ValueProp
        ): Boolean {
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(
            oldItem: ValueProp,
            newItem: ValueProp
        ): Boolean {
            return oldItem == newItem
        }
    }
}

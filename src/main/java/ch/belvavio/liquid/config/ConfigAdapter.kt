/*
 * Shows a list of Config rows in a RecyclerView, where each row's type picks either an item layout
 * or a header layout. setConfigOptions replaces the whole list and updatePosition swaps one row,
 * and every bind reads the Config at the bound position. Clicks on item rows go to
 * itemClickListener only when the row is enabled. Disabled rows show a purchase toast instead.
 */
package ch.belvavio.liquid.config

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.widget.CircledImageView
import ch.belvavio.liquid.R

class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }

    /**
     * Owned by the adapter: options are copied in with addAll, so later changes to the caller's
     * list do not show until setConfigOptions is called again.
     */
    private val dataset = ArrayList<Config>()

    var itemClickListener: ItemClickListener<Config>? = null

    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        // Redraws every row; an empty options list leaves the adapter with no rows.
        notifyDataSetChanged()
    }

    /**
     * Replaces the dataset item at [position] and redraws its view.
     */
    fun updatePosition(position: Int, config: Config) {
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = dataset.size

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate viewType
     * directly. Any type other than TYPE_ITEM gets the header layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataset[position].type == TYPE_ITEM) {
            R.layout.item_config
        } else {
            R.layout.item_config_header
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val configView = layoutInflater.inflate(viewType, parent, false)

        if (viewType == R.layout.item_config_header) {
            return TitleViewHolder(configView)
        }

        // The listener is attached once per holder and reads adapterPosition at click time, so it
        // follows whichever row the recycled holder currently shows.
        return ConfigViewHolder(configView).apply {
            itemLayout.setOnClickListener {
                val config = dataset[adapterPosition]
                if (config.type != TYPE_ITEM) {
                    return@setOnClickListener
                }

                if (config.enabled) {
                    itemClickListener?.onItemClick(adapterPosition, dataset[adapterPosition])
                } else {
                    // enabled comes from isPremium in the secondary Config constructor, so a
                    // locked row shows the buy message here instead of reaching the listener.
                    parent.context?.let { ctx ->
                        RepeatSafeToast.show(ctx, ctx.getString(R.string.message_buy))
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)

        override fun bind(config: Config) {
            titleView.text = config.title
        }
    }

    /**
     * Header rows use TitleViewHolder, which sets only the title text.
     */
    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {

        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)

        override fun bind(config: Config) {
            // A bgColor of 0 hides the icon view.
            if (config.bgColor == 0) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(config.bgColor))

                // Color configs show their time color in the circle
                if (config.isColorConfig) {
                    iconView.setCircleColor(titleView.context.getColor(config.timeColor))
                } else {
                    iconView.setCircleColor(
                        titleView.context.getColor(config.bgColor)
                    )
                }
                // Clearing the drawable when imageId is 0 stops a recycled holder from keeping the
                // previous row's icon.
                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(
                        itemView.context.getColor(config.imageTint)
                    )
                } else {
                    iconView.setImageDrawable(null)
                }
            }
            titleView.text = config.title

            // A null subtitle hides the view, so the title stands alone.
            config.subtitle?.let {
                subtitleView.text = it
                subtitleView.visibility = View.VISIBLE
            } ?: run { subtitleView.visibility = View.GONE }

            // Enabled rows draw title and subtitle in white, disabled rows in gray.
            titleView.setTextColor(if (config.enabled) Color.WHITE else Color.GRAY)
            subtitleView.setTextColor(if (!config.enabled) Color.GRAY else Color.WHITE)
        }
    }
}

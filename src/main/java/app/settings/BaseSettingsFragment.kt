/*
 * Provides the shared screen for every settings section. It inflates a header and a list, titles
 * the header from the "title" argument, and fills the list with the rows a subclass returns from
 * buildItems. Subclasses call refreshMenu after a preference changes so the rows are rebuilt from
 * current values.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.menu.KeyMenuAdapter
import app.util.menu.KeyMenuItem
import app.util.ItemClickListener
import com.alsarex.adminhands.R
import me.syvavik.common.widgets.HeaderBar

abstract class BaseSettingsFragment : Fragment() {

    protected lateinit var headerBar: HeaderBar

    protected lateinit var rv: RecyclerView

    protected lateinit var menuAdapter: KeyMenuAdapter

    private lateinit var layoutManager: RecyclerView.LayoutManager

    private val touchListener = MenuItemClickListener(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        headerBar = rootView.findViewById(com.alsarex.adminhands.R.id.header)
        rv = rootView.findViewById(com.alsarex.adminhands.R.id.list)
        // With no arguments the title is empty; with arguments but no "title" key it reads
        // "TITLE".
        headerBar.setTitle(arguments?.getString("title", "TITLE") ?: "")
        headerBar.setOnBackClickListener(FinishActivityClickListener(this))
        layoutManager = LinearLayoutManager(activity)
        rv.setHasFixedSize(true)
        rv.layoutManager = layoutManager
        rv.overScrollMode = View.OVER_SCROLL_NEVER
        rv.addOnItemTouchListener(ItemClickListener(activity, touchListener))
        // Passing true builds a fresh adapter, because menuAdapter is not set yet on first
        // creation.
        refreshMenu(true)
        return rootView
    }

    protected abstract fun buildItems(): List<KeyMenuItem>

    /**
     * This is valid only after onCreateView, because rv and, when rebuild is false, menuAdapter
     * are lateinit. Both paths clear the adapter and re-add every row from buildItems, and the
     * adapter is attached only while the list has none.
     */
    fun refreshMenu(rebuild: Boolean) {
        val adapter = if (rebuild) {
            KeyMenuAdapter(activity, R.layout.item_menu_settings)
        } else {
            menuAdapter
        }
        adapter.clear()
        for (item in buildItems()) {
            adapter.add(item)
        }
        if (rv.adapter == null) {
            rv.adapter = adapter
        }
        menuAdapter = adapter
    }
}

/*
 * Shows a sectioned, searchable list of MetadataListItem rows, where separator rows carry a
 * heading letter and item rows may carry a medicine. Rows come from the field adapter rather than
 * the list given to the base ArrayAdapter, and the filter swaps that field for either a search
 * result or originalList. A non-empty query searches listInTwoLocales, adds separators and
 * rebuilds mSections, while an empty query restores originalList and originalSections. getSections
 * and getPositionForSection both read mSections, so the fast-scroll index follows the last filter
 * run.
 */
package com.quabetro.izdorov.utils.ListUtils;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MetadataListFilterAdapter extends ArrayAdapter<MetadataListItem> implements SectionIndexer {

	private Context context;
	private List<MetadataListItem> adapter;
	private MetadataFilter filter;
	private List<MetadataListItem> originalList;
	/**
	 * Starts empty, so a non-empty query finds nothing until setListInTwoLocales has been called.
	 */
	private List<MetadataListItem> listInTwoLocales;
	private String mSections = "";    //буквы по которым фильтруется список (АБВГД...#)
	private String originalSections = "";
	private SCallback showAddPanelAction; //действие добавления если нет результатов фильтрации
	private SCallback resultsAction; //действие с найденными результатами фильтрования

	public MetadataListFilterAdapter(Context context, int textViewResourceId, List<MetadataListItem> list) {
		super(context, textViewResourceId, list);
		this.context = context;
		this.adapter = new ArrayList<MetadataListItem>();
		adapter.addAll(list);
		originalList = new ArrayList<MetadataListItem>();
		originalList.addAll(list);
		listInTwoLocales = new ArrayList<MetadataListItem>();
	}

	/**
	 * Задает адаптеру список для работы
	 * окончательно отображаемый список после фильтрации, изменяется и фильтратором !
	 */
	public void setOriginalList(List<MetadataListItem> list) {
		originalList.clear();
		originalList.addAll(list);
		adapter.clear();
		adapter.addAll(list);
	}

	/**
	 * задает список для фильтрации МП без разбиения на секции
	 */
	public void setListInTwoLocales(List<MetadataListItem> list) {
		listInTwoLocales.clear();
		listInTwoLocales.addAll(list);
	}

	public void setOriginalSections(String originalSections) {
		this.originalSections = originalSections;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi;
		SeparatorHolder holderSeparator = null;
		ItemHolder holderItem = null;
		MetadataListItem data = adapter.get(position);

		// A recycled view is reused only when its holder type matches this row's type, since the
		// separator and item layouts hold different views.
		if (convertView == null || (convertView != null &&
				((convertView.getTag() instanceof ItemHolder && data.getType() == ListSectionType.Separator)
						|| (convertView.getTag() instanceof SeparatorHolder && data.getType() == ListSectionType.Item)))) {

			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (data.getType()) {

			case Separator:
				convertView = vi.inflate(R.layout.section_list_filter_title, null);
				holderSeparator = new SeparatorHolder();
				holderSeparator.nameTitle = (TextView) convertView.findViewById(R.id.itemName);
				convertView.setTag(holderSeparator);
				break;
			case Item:
				convertView = vi.inflate(R.layout.section_list_filter, null);
				holderItem = new ItemHolder();
				holderItem.nameTitle = (TextView) convertView.findViewById(R.id.itemName);
				holderItem.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holderItem);
				break;
			}

		} else {
			switch (data.getType()) {

			case Separator:
				holderSeparator = (SeparatorHolder) convertView.getTag();
				break;
			case Item:
				holderItem = (ItemHolder) convertView.getTag();
				break;
			}
		}

		switch (data.getType()) {

		case Separator:
			setData(holderSeparator, (data.getName()).substring(0, 1));
			break;
		case Item:
			setData(holderItem, data);
			break;
		}

		return convertView;
	}

	private void setData(SeparatorHolder holder, String name) {
		holder.nameTitle.setText(name);
	}

	private void setData(ItemHolder holder, MetadataListItem data) {
		holder.nameTitle.setText(Html.fromHtml(getSelectedText(data.getName())));
		if(data.getMedicament() != null) {
			MedicamentLocE medicamentLoc = data.getMedicament();
			try {
				// Binding a medicine row also removes its shop id from the runtime model's update
				// set, so drawing a row changes shared state.
				if(medicamentLoc.getMedicament() !=null && medicamentLoc.getMedicament().getShopId() != null)
					if(HPRuntimeModel.getInstance().getMedicamentsShopIdForUpdate().contains(medicamentLoc.getMedicament().getShopId())){
						HPRuntimeModel.getInstance().getMedicamentsShopIdForUpdate().remove(medicamentLoc.getMedicament().getShopId());
					}
				// The store icon shows only when the DAO finds a medicament with this name. On
				// SQLException the trace is printed and the visibility is left unchanged.
				holder.image.setVisibility(MedicamentLocEDao.IsContainsInStoreByName(medicamentLoc.getName()) ? View.VISIBLE : View.GONE);
			} catch (SQLException e) {
				e.printStackTrace();
			}	
		}
		else {
			holder.image.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps each case-insensitive occurrence of the runtime model's select text in <b> tags,
	 * cutting the name after every match so the search resumes there. For example, with select
	 * text "asp" and name "Aspirin Asp", the match at 0 gives "<b>Asp</b>" and leaves "irin Asp".
	 * The match at 5 then adds "irin <b>Asp</b>" and leaves "", and -1 ends the loop.
	 */
	private String getSelectedText(String name) {
		String stringRes = "";
		if (HPRuntimeModel.getInstance().getSelectText() != null && HPRuntimeModel.getInstance().getSelectText().length() > 0 && name != null) {
			int begin = 0;
			while (begin != -1) {
				begin = (name.toLowerCase()).indexOf(HPRuntimeModel.getInstance().getSelectText().toLowerCase());
				int last = begin + (HPRuntimeModel.getInstance().getSelectText()).length();
				if (begin != -1) {
					stringRes = stringRes + (name.substring(0, begin));
					stringRes = stringRes + ("<b>"
							+ name.substring(begin, last) + "</b>");
					name = name.substring(last);
				}
			}
			stringRes = stringRes + name;
		} else {
			stringRes = stringRes + name;
		}
		return stringRes;
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks from the requested section down to 0 and returns the first row whose name starts
		// with that section's letter, so a letter with no rows falls back to the nearest earlier
		// one. Section 0 ignores its letter and matches a leading double quote or digit instead,
		// and no match at all gives 0. For example, with sections "#АБ" and no Б rows, j=2 finds
		// nothing and j=1 returns the first А row.
		for (int j = section; j >= 0; j--) {
			for (int i = 0; i < getCount(); i++) {
				if (j == 0) {
					if(StringMatcher.match(String.valueOf(getItem(i).getName().charAt(0)),"\"")){return i;}
					for(int z=0;z<=9;z++){
						if(StringMatcher.match(String.valueOf(getItem(i).getName().charAt(0)),String.valueOf(z))){return i;}
						else continue;
					}
				} else {
					if (StringMatcher.match(String.valueOf(getItem(i).getName().charAt(0)),
							String.valueOf(mSections.charAt(j))))
						return i;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	public void setSections(String sections) {
		mSections = sections;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * getItem and getCount read the field adapter, so after filtering they differ from the base
	 * ArrayAdapter's own list.
	 */
	public MetadataListItem getItem(int position) {
		return adapter.get(position);
	}

	public int getCount() {
		return adapter.size();
	}

	public Filter getFilter() {
		if (filter == null)
			filter = new MetadataFilter();
		return filter;
	}

	public List<MetadataListItem> getData() {
		return adapter;
	}
	

	public void setShowAddPanelAction(SCallback action) {
		showAddPanelAction = action;
	}

	public void setResultsAction(SCallback action) {
		resultsAction = action;
	}

	private class MetadataFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Android's Filter calls this on a worker thread, so the callbacks and setSections
			// below run there too.
			constraint = constraint.toString().toLowerCase().trim();
			FilterResults result = new FilterResults();
			Set<String> sectionSet = new TreeSet<String>();

			if (constraint != null && constraint.toString().length() > 0) {
				// A TreeSet orders rows by compareTo and keeps one row per name and type, so many
				// items with the same first letter yield a single separator.
				Set<MetadataListItem> filteredItems = new TreeSet<MetadataListItem>();
				for (MetadataListItem item : listInTwoLocales) {
					if (item.getName().toString().toLowerCase()
							.contains(constraint)) {

						filteredItems.add(item);
						// Only names whose first character matches PATTERN_TYPE_2 get a separator
						// and their own section letter. The rest count under "#" and get no
						// separator.
						if (Constants.PATTERN_TYPE_2.matcher(
								item.getName().trim()
										.substring(0, 1)).find()) {
							MetadataListItem newItem = new MetadataListItem(item
									.getName().trim()
									.substring(0, 1).toUpperCase(),null,
									ListSectionType.Separator);

							filteredItems.add(newItem);
							sectionSet.add(item.getName()
									.trim().substring(0, 1)
									.toUpperCase());
						} else {
							sectionSet.add("#");
						}

					}
				}
				result.count = filteredItems.size();
				result.values = new ArrayList<MetadataListItem>(
						filteredItems);
				// The add panel gets true only when nothing matched, while resultsAction gets true
				// here and false for an empty query.
				if (showAddPanelAction != null) {
					showAddPanelAction.run(result.count == 0);
				}

				if (resultsAction!=null) {
					resultsAction.run(true);
				}

				// "#" sorts before any digit or letter in the TreeSet, so when present it lands at
				// index 0, the section getPositionForSection treats specially.
				String temp = "";
				for (String item : sectionSet)
					temp += item;
				setSections(temp);

			} else {

				synchronized (this) {
					// The list itself is handed over, so after publishResults the displayed list
					// and originalList are one object.
					result.values = originalList;
					result.count = originalList.size();
					setSections(originalSections);
				
				if (showAddPanelAction != null) {
					showAddPanelAction.run(result.count == 0);

				}

				if (resultsAction!= null) {
					resultsAction.run(false);
				}

				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults result) {
			// Runs on the UI thread, and only after this swap do getCount, getItem and getView see
			// the new rows.
			adapter = (ArrayList<MetadataListItem>) result.values;
			notifyDataSetChanged();
		}
	}

	private static class SeparatorHolder {
		TextView nameTitle;
	}

	private static class ItemHolder {
		TextView nameTitle;
		ImageView image;
	}
}

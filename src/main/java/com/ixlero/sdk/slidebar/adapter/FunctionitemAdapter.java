/*
 * Binds a list of PlugInfo plugin entries to adapter rows, each showing an icon, a name, a
 * download progress bar and an update badge. Rows are recycled through a ViewHolder kept in the
 * view's tag. On each bind, a background thread checks the plugin's APK on external storage
 * against the expected MD5 and posts the badge's visibility back to the UI thread. The tags set on
 * the bar and the badge let that posted code tell whether the row still shows the same plugin.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.slidebar.module.PlugInfo;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.io.File;
import java.util.List;

public class FunctionitemAdapter extends BaseAdapter {

	private List<PlugInfo> mlist;
	private Activity mcontext;
	private LayoutInflater inflater;

	public FunctionitemAdapter(Activity context, List<PlugInfo> list) {
		mcontext = context;
		inflater = mcontext.getLayoutInflater();
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows. getItem and getItemId below return null and 0 for every
		// position.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder = null;
		if (convertView == null) {
			mholder = new ViewHolder();
			// All layout and view ids are looked up by name through PPSResourcesUtil.
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(mcontext, "sliderbar_ppsgame_function_item"), null);
			mholder.image = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(mcontext, "slidebar_ppsgame_function_item_img"));
			mholder.update = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(mcontext, "sidebar_ppsgame_function_item_update"));
			mholder.name = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(mcontext, "slidebar_ppsgame_function_item_name"));
			mholder.pro = (ProgressBar) convertView
					.findViewById(PPSResourcesUtil.getViewID(mcontext, "slidebar_ppsgame_plug_download_pro"));
			convertView.setTag(mholder);
		} else {
			mholder = (ViewHolder) convertView.getTag();
			// Clears the text left over from the previously shown plugin before the new name is
			// set below.
			mholder.name.setText("");
		}
		final PlugInfo mPlugInfo = mlist.get(position);
		// The tag ties this bar to the plugin's module path.
		mholder.pro.setTag(mPlugInfo.getMODULE_PATH());
		// The badge tag is the module path plus "update_icon", e.g. path "a/b" gives
		// "a/bupdate_icon". The posted runnables compare against this value.
		mholder.update.setTag(mPlugInfo.getMODULE_PATH()+"update_icon");
		// Only a progress strictly between 0 and 100 leaves the bar as it was, while 0 or 100
		// hides it. A recycled bar keeps its earlier progress, so this reads what the last bound
		// plugin left.
		if (mholder.pro.getProgress() > 0 && mholder.pro.getProgress() != 100) {

		} else {
			mholder.pro.setVisibility(View.INVISIBLE);
		}
		mholder.name.setText(mPlugInfo.getMODULE_NAME());
		AsyncImageLoader.setImageViewFromUrl(mPlugInfo.getICON_URL(), mholder.image);
		final ImageView update_icon = mholder.update;
		// Show the update badge unless the downloaded plugin APK matches the expected MD5
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A new thread is started on every bind, keeping the file hashing off the UI
				// thread. For module name "chat", the file is <external
				// storage>/ppsslidebar/plug/chat.apk.
				File plugApk = new File(
						Environment.getExternalStorageDirectory() + "/ppsslidebar/plug/" + mPlugInfo.getMODULE_NAME()
								+ ".apk");
				// The badge is hidden only when the file exists and its MD5 matches, compared
				// ignoring case. A missing file or any difference shows it.
				if (plugApk.exists() && mPlugInfo.getMD5().equalsIgnoreCase(Utils.getFileMD5(plugApk))) {
					// View changes must happen on the UI thread, so the result is posted through
					// the badge view.
					update_icon.post(new Runnable() {
						
						@Override
						public void run() {
							if ((mPlugInfo.getMODULE_PATH() + "update_icon").equals(update_icon.getTag())) // the row may hold another plugin now
								update_icon.setVisibility(View.GONE);
						}
					});
				}else {
					update_icon.post(new Runnable() {
						
						@Override
						public void run() {
							if ((mPlugInfo.getMODULE_PATH() + "update_icon").equals(update_icon.getTag())) // the row may hold another plugin now
								update_icon.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		ImageView update;
		TextView name;
		ProgressBar pro;
	}
}

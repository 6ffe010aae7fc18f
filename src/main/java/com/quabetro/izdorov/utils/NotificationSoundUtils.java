/*
 * Keeps a fixed, ordered table of notification sounds, each pairing a title from string resources
 * with a raw sound resource id. The table is built once when the class loads, so HPApplication
 * must already exist by then, and the titles keep the language resolved at that moment. A list
 * position ties the two lookups together: getAllTitles returns titles in table order, and
 * getSoundId takes an index into that same order.
 */
package com.quabetro.izdorov.utils;

import android.content.res.Resources;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.model.other.NotificationSoundItemData;

import java.util.ArrayList;
import java.util.List;

public class NotificationSoundUtils {
	private static Resources res = HPApplication.getInstance().getResources();
	private static List<NotificationSoundItemData> NOTIFICATION_RESOURCES = new ArrayList<NotificationSoundItemData>();
	
	static {
		// The order of these twelve calls fixes the positions that getAllTitles and getSoundId
		// share.
		NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_1), R.raw.asterix));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_2), R.raw.chord));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_3), R.raw.complete));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_4), R.raw.hello));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_5), R.raw.interactive));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_6), R.raw.magic_zing));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_7), R.raw.musical));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_8), R.raw.note));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_9), R.raw.piano));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_10), R.raw.processing));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_11), R.raw.pulse));
        NOTIFICATION_RESOURCES.add(new NotificationSoundItemData(res.getString(R.string.notification_sound_12), R.raw.running));
	}
	
	/**
	 * Builds a new list on each call, so a caller can change it without touching the table.
	 */
	public static ArrayList<String> getAllTitles(){
		ArrayList<String> titles = new ArrayList<String>();
		for (NotificationSoundItemData notificationSoundItemData : NOTIFICATION_RESOURCES) {
			titles.add(notificationSoundItemData.getTitle());
		}
		return titles;
	}
	
	/**
	 * Position must be from 0 to 11, one per table entry; any other value throws
	 * IndexOutOfBoundsException.
	 */
	public static int getSoundId(int  position){
		return NOTIFICATION_RESOURCES.get(position).getSoundId();
	}
}

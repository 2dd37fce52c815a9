/*
 * Shows the codec and audio-feature checkboxes as a plain list. A PreferenceManager inflates
 * R.xml.audio_settings into a screen, the screen binds itself to the inflated ListView, and the
 * activity title is set each time the view is built. LoginActivity reads the same MEDIA_* keys
 * from the same file when it configures the engine.
 */
package com.aldevan.phonix;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Codec settings: one checkbox per codec and audio feature from R.xml.audio_settings, stored in
 * the default preferences file under the MEDIA_* keys. The support library has no preference
 * fragment, so the screen is inflated through android.preference's own manager and bound to a
 * list.
 */
public class AudioSettingFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ListView list = (ListView) inflater.inflate(R.layout.preference_list_fragment, container, false);
		PreferenceManager manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		PreferenceScreen screen = manager.inflateFromResource(getActivity(), R.xml.audio_settings, null);
		screen.bind(list);
		getActivity().setTitle(R.string.codec_settings);
		return list;
	}
}

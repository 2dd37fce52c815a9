/*
 * Writes on/off switches for audio codecs and audio-processing options into SharedPreferences,
 * taking them from two fixed flag strings. The single static method walks each flag string by
 * index and pairs flag i with the name at index i of the caller's array. When that name matches a
 * known key, ignoring case, it stores true for '1' or false for '0'. Codec names come from
 * allCodecs and processing options from allAudio. Each write is committed at once, so every stored
 * value is in place when the method returns.
 */
package com.aldevan.phonix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldevan.phonix.R;

/**
 * Holds no state, so the static method can be called without an instance and repeated calls simply
 * overwrite the same keys.
 */
public class PopulatePreferenceWithCodecs {

    /**
     * The arrays must be at least as long as the flag strings, 14 for allCodecs and 5 for
     * allAudio, or the loops throw ArrayIndexOutOfBoundsException; elements past those lengths are
     * never read. A null element at an index flagged '0' or '1' throws NullPointerException in
     * equalsIgnoreCase. Elements matching no known key are passed over, and a key that appears at
     * two indexes ends with the later index's value, because writes happen in loop order.
     */
    public static void populatePreference(String[] allCodecs, String[] allAudio ,SharedPreferences prefs, Context context) {

        // Each flag character enables ('1') or disables ('0') the entry at the same index
        String digitalCodec = "11110000000000";
        // With "01010", the audio entries at indexes 1 and 3 are stored true and those at 0, 2 and
        // 4 are stored false.
        String digitalAudio = "01010";

        if(digitalCodec!= null || digitalCodec!=""){

            // Splitting into chars lets each flag be compared against the char literals '0' and
            // '1'.
            char [] digitalcharr = digitalCodec.toCharArray();

            // With "11110000000000", indexes 0 to 3 are enabled and 4 to 13 disabled. For example,
            // if allCodecs[2] equals the MEDIA_PCMU resource text, that key is stored true, while
            // the same name at index 5 would be stored false.
            for(int i = 0 ; i<digitalcharr.length ; i++){
                // Prints each flag character to standard output before it is acted on.
                System.out.println(digitalcharr[i]);
                // Only '0' and '1' trigger writes; any other character leaves that index's
                // preference as it was.
                if(digitalcharr[i]== '0'){
                    System.out.println("the digitalchar value is 0 and hence false");
                    // "CODEC" is a literal key rather than a string resource, so it is compared
                    // and stored exactly as written here.
                    if (allCodecs[i].equalsIgnoreCase("CODEC")) {
                        // commit() writes synchronously before returning, so the getBoolean on the
                        // next line reads the value just stored; the boolean that commit() returns
                        // is not checked.
                        prefs.edit().putBoolean("CODEC", false).commit();
                        System.out.println("codec is set----"+prefs.getBoolean("CODEC",false));
                    }

                    // The stored key is the resource text, not allCodecs[i], so a name that
                    // differs only in letter case is saved under the resource's spelling.
                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_G729))) {
                        System.out.println("mg729 is set to false");
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_G729), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_PCMA))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_PCMA), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_PCMU))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_PCMU), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_GSM))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_GSM), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_G722))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_G722), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_ILBC))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ILBC), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_AMR))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AMR), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_AMRWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AMRWB), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_SPEEX))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_SPEEX), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_SPEEXWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_SPEEXWB), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_ISACWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ISACWB), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_ISACSWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ISACSWB), false).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_OPUS))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_OPUS), false).commit();
                    }
                }
                // Mirrors the '0' branch but stores true; both branches test the same set of keys,
                // so a key added to one must be added to the other to be switchable both ways.
                if(digitalcharr[i]== '1'){
                    System.out.println("the digitalchar value is 1 and hence true");
                    if (allCodecs[i].equalsIgnoreCase("CODEC")) {
                        System.out.println("error was here");
                        prefs.edit().putBoolean("CODEC", true).commit();
                        System.out.println("codec is set----"+prefs.getBoolean("CODEC",false));
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_G729))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_G729), true).commit();
                        System.out.println("media g729 is set----"+prefs.getBoolean(context.getString(R.string.MEDIA_G729),false));

                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_PCMA))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_PCMA), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_PCMU))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_PCMU), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_GSM))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_GSM), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_G722))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_G722), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_ILBC))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ILBC), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_AMR))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AMR), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_AMRWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AMRWB), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_SPEEX))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_SPEEX), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_SPEEXWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_SPEEXWB), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_ISACWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ISACWB), true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_ISACSWB))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ISACSWB),true).commit();
                    }

                    if (allCodecs[i].equalsIgnoreCase(context.getString(R.string.MEDIA_OPUS))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_OPUS), true).commit();
                    }
                }

            }
        }
        // Repeats the codec pairing scheme, this time against allAudio and the five
        // processing-option keys.
        if((digitalAudio != null) || (digitalAudio != "")){
            char [] digitalAudioArray = digitalAudio.toCharArray();
            // The loop bound comes from the flag string, not from allAudio, so its length decides
            // how many options are touched.
            for(int j = 0 ; j<digitalAudioArray.length ; j++){
                // Each matching option key is stored false here; the key again comes from the
                // string resource, not from the array element.
                if(digitalAudioArray[j] == '0'){

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_VAD))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_VAD), false).commit();
                    }

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_AEC))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AEC), false).commit();
                    }
                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_CNG))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_CNG), false).commit();
                    }

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_AGC))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AGC), false).commit();
                    }

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_ANS))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ANS), false).commit();
                    }

                }

                // Mirrors the '0' branch but stores true; with "01010" this branch runs only for
                // indexes 1 and 3.
                if(digitalAudioArray[j] == '1'){

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_VAD))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_VAD), true).commit();
                    }

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_AEC))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AEC), true).commit();
                    }
                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_CNG))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_CNG), true).commit();
                    }

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_AGC))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_AGC), true).commit();
                    }

                    if (allAudio[j].equalsIgnoreCase(context.getString(R.string.MEDIA_ANS))) {
                        prefs.edit().putBoolean(context.getString(R.string.MEDIA_ANS), true).commit();
                    }
                }

            }
        }
    }
}

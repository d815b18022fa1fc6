/*
 * Maps a team slug to four resource ids: header colour, item background, photo frame and rounded
 * thumbnail. They are returned in a new HashMap under fixed string keys. The slug is lowercased
 * and compared with the slugs from Configuration's string resources. If nothing matches, the
 * caller gets default ids.
 */
package net.drasato.xfactor.ui;

import java.util.HashMap;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

public class CompetitionTeamInfoResources {

    /**
     *  used as external reference
     *  please don't change keys names
     */
    public static HashMap<String, Integer> getResources(String teamSlug) {

        // These defaults are returned for a null, unknown or unmatched slug. They use one team's
        // colours with the generic user placeholder as the thumbnail.
        int resBg = R.color.team_header_bg_elissa;
        int resItemBg = R.drawable.shape_team_info_header_item_elissa;
        int resPhotoBg = R.drawable.shape_team_info_header_photo_frame_elissa;
        int resThumbRounded = R.drawable.user_placeholder;
        
        try {
            
            // The configured slugs must be lowercase to match. A null slug throws here and the
            // catch leaves the defaults in place.
            teamSlug = teamSlug.toLowerCase();
            
            if(teamSlug.equals(Configuration.getString(R.string.competition_team_slug_elissa))) {
                
                resBg = R.color.team_header_bg_elissa;
                resItemBg = R.drawable.shape_team_info_header_item_elissa;
                resPhotoBg = R.drawable.shape_team_info_header_photo_frame_elissa;
                resThumbRounded = R.drawable.team_thumb_rounded_elissa;
                
            } else if(teamSlug.equals(Configuration.getString(R.string.competition_team_slug_dunia))) {
                
                resBg = R.color.team_header_bg_dunia;
                resItemBg = R.drawable.shape_team_info_header_item_dunia;
                resPhotoBg = R.drawable.shape_team_info_header_photo_frame_dunia;
                resThumbRounded = R.drawable.team_thumb_rounded_donia;
                
            } else if(teamSlug.equals(Configuration.getString(R.string.competition_team_slug_ragheb))) {
                
                resBg = R.color.team_header_bg_ragheb;
                resItemBg = R.drawable.shape_team_info_header_item_ragheb;
                resPhotoBg = R.drawable.shape_team_info_header_photo_frame_ragheb;
                resThumbRounded = R.drawable.team_thumb_rounded_ragheb;
                
            }
            
        } catch (Exception e) {
        }

        // A fresh map is built on each call, so callers cannot change what later calls return.
        HashMap<String, Integer> mapResources = new HashMap<String, Integer>();
        mapResources.put("resBg", resBg);
        mapResources.put("resItemBg", resItemBg);
        mapResources.put("resPhotoBg", resPhotoBg);
        mapResources.put("resThumbRounded", resThumbRounded);
        return mapResources;

    }

}

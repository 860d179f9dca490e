package com.dorvira.model.data.vo;

import com.dorvira.android.DorviRaEngine;

/**
 * Value Object for the API Track
 */
public class TrackVO extends BaseVO {

    public long id;
    public String encryptedM4aUrl;
    public boolean xml;
    public SongVO songVO;

    public TrackVO(long id)
    {
        this.id = id;
    }

    /**
     * E.g. ".../abc.m4a.enc" gives cacheDir + "/DorviRa/Songs/abc.m4a"; the leading slash comes
     * from the URL. Null URL throws.
     */
    public String getLocalBackingTrackUrl()
    {
        String localFolder = DorviRaEngine.getCacheDir()+"/DorviRa/Songs";
        String localFilename = encryptedM4aUrl.substring(encryptedM4aUrl.lastIndexOf('/'),encryptedM4aUrl.endsWith("enc")?encryptedM4aUrl.lastIndexOf('.'):encryptedM4aUrl.length());
        String localBackingTrackUrl = localFolder+localFilename;
        return localBackingTrackUrl;
    }
}

package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Converts a list of Sort entries into HealthPushType entries, one for each, copying only the
 * name; a null list would throw.
 */
public class Constantsnew {

    public static ArrayList<HealthPushType> getData(
            ArrayList<Sort> types) {
        ArrayList<HealthPushType> channels = new ArrayList<HealthPushType>();
        for (int i = 0; i < types.size(); i++) {
            HealthPushType channel = new HealthPushType();
            // Every entry gets id 0, so equals and hashCode on the results differ only by name.
            channel.setId(0);
            channel.setArname(types.get(i).name);
            channels.add(channel);

        }

        return channels;

    }
}

/*
 * Groups PlaceDescription objects by section name in a HashMap of lists. addPlace appends each
 * entry to its section's list, creating that list on first use. getAllPlaces flattens the groups
 * into one new list, and count adds up the list sizes.
 */
package pl.jaldevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceDescriptions implements Serializable {
    private Map<String, List<PlaceDescription>> placeDescriptionsMap = new HashMap<String, List<PlaceDescription>>();

    /**
     * A null section name is accepted as a HashMap key, so all places without a section share one
     * group. Duplicate entries are kept.
     */
    public void addPlace(PlaceDescription placeDescription) {
        String sectionName = placeDescription.getSectionName();
        List<PlaceDescription> placeDescriptions;
        if (!placeDescriptionsMap.containsKey(sectionName)) {
            placeDescriptions = new ArrayList<PlaceDescription>();
            placeDescriptionsMap.put(placeDescription.getSectionName(), placeDescriptions);
        } else {
            placeDescriptions = placeDescriptionsMap.get(sectionName);
        }
        placeDescriptions.add(placeDescription);
    }

    /**
     * Section order follows HashMap iteration rather than insertion order, while entries within a
     * section keep the order they were added. Each call builds a new list.
     */
    public List<PlaceDescription> getAllPlaces() {
        List<PlaceDescription> allPlaceDescriptions = new ArrayList<PlaceDescription>();
        for (List<PlaceDescription> placeDescriptions : placeDescriptionsMap.values()) {
            allPlaceDescriptions.addAll(placeDescriptions);
        }
        return allPlaceDescriptions;
    }

    /**
     * Returns the live map, so changes made through it alter this object's contents.
     */
    public Map<String, List<PlaceDescription>> getPlaceDescriptionsMap() {
        return placeDescriptionsMap;
    }

    /**
     * Example: section A with 2 places and section B with 3 places give 5, the same as
     * getAllPlaces().size().
     */
    public int count() {
        int count = 0;
        for (List<PlaceDescription> placeDescriptions : placeDescriptionsMap.values()) {
            count += placeDescriptions.size();
        }
        return count;
    }
}

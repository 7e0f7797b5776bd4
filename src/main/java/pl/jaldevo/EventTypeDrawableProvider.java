/*
 * Singleton that picks the list-cell drawable, the small drawable and the colour for an event, and
 * keeps the fixed list of repertoire types with ids 1 to 17. The constructor reads three
 * properties through PropertiesUtil. Each public lookup then chooses one scheme in a fixed order:
 * by room name when roomNamesForColors is set, otherwise by the event type's position when
 * customEventTypesColors is set, otherwise by a built-in mapping of type ids to categories, which
 * uniformEventTypeGraphic can replace with one uniform graphic. init must run, with App's context
 * already set, before getInstance returns anything but null, and every drawable and colour lookup
 * reads resources through App.getContext().
 */
package pl.jaldevo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.jaldevo.model.EventParameters;
import pl.jaldevo.model.RepertoireType;
import pl.jaldevo.utils.PropertiesUtil;

public final class EventTypeDrawableProvider {

    /**
     * Null until init runs; init ignores later calls, so the first context and property values are
     * kept.
     */
    private static EventTypeDrawableProvider instance;

    /**
     * Filled once by initRepertoireTypes; getTypes hands out this list itself, so any changes
     * callers make to it show up here.
     */
    private ArrayList<RepertoireType> mHardcodedRepertoireTypes = new ArrayList<>();

    /**
     * Only the default type-id scheme reads this flag; the room and custom schemes ignore it.
     */
    private boolean uniformTypeGraphic;
    /**
     * Null when the property is empty or absent, which turns the custom scheme off; otherwise it
     * holds the ids in listed order, and only positions 0 and 1 get their own graphics.
     */
    private List<Integer> idsForCustomEventsDrawables;
    /**
     * Null when the property is empty or absent, which turns the room scheme off; when set, it
     * outranks the custom scheme.
     */
    private List<String> roomsNamesForEventsDrawables;

    private EventTypeDrawableProvider(Context context) {
        initRepertoireTypes(context);
        // Only the exact text "true" turns the uniform graphic on.
        uniformTypeGraphic = PropertiesUtil.readProperty("uniformEventTypeGraphic").equals("true");
        parseIdsForCustomEventsDrawables();
        parseRoomsNamesForEventsDrawables();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new EventTypeDrawableProvider(context);
        }
    }

    public static EventTypeDrawableProvider getInstance() {
        return instance;
    }

    /**
     * Splits on '|' and skips entries that do not parse as integers, so "7|x|3" yields [7, 3]. A
     * non-empty property whose entries all fail still yields an empty, non-null list, which still
     * selects the custom scheme and sends every event to the "other" graphics.
     */
    private void parseIdsForCustomEventsDrawables() {
        final String prop = PropertiesUtil.readProperty("customEventTypesColors");
        if (!TextUtils.isEmpty(prop)) {
            String[] ids = prop.split("\\|");
            idsForCustomEventsDrawables = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                try {
                    idsForCustomEventsDrawables.add(Integer.parseInt(ids[i]));
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Splits on '|' without trimming, so names must match getRoomName exactly, spaces included;
     * Arrays.asList gives a fixed-size list.
     */
    private void parseRoomsNamesForEventsDrawables() {
        final String prop = PropertiesUtil.readProperty("roomNamesForColors");
        if (!TextUtils.isEmpty(prop)) {
            roomsNamesForEventsDrawables = Arrays.asList(prop.split("\\|"));
        }
    }

    /**
     * The switch statements below group these ids into categories; an id added here with no
     * matching case falls to the default "other" graphics and colour.
     */
    private void initRepertoireTypes(Context context) {
        RepertoireType type = new RepertoireType(context.getString(R.string.teathers), 1);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.concerts), 2);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.events), 3);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.festivals), 4);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.exhibitions), 5);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.workshops), 6);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.konferences), 7);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.films), 8);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.sport_events), 9);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.other), 10);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.cabarets), 11);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.spectacle), 12);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.conference), 13);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.opera), 14);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.ballet), 15);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.operetta), 16);
        mHardcodedRepertoireTypes.add(type);

        type = new RepertoireType(context.getString(R.string.show), 17);
        mHardcodedRepertoireTypes.add(type);
    }

    /**
     * The room scheme wins over the custom scheme even when both properties are set, in the same
     * order used by getEventTypeDrawable and getTypeColor.
     */
    public Drawable getShortEventTypeDrawable(EventParameters event) {
        if (roomsNamesForEventsDrawables != null) {
            return getShortEventTypeDrawableByRoom(event.getRoomName());
        } else if (idsForCustomEventsDrawables != null) {
            return getShortCustomEventTypeDrawable(event.getEventTypeId());
        } else {
            return getDefaultShortEventTypeDrawable(event.getEventTypeId());
        }
    }

    // type ids match the ones registered in initRepertoireTypes
    private Drawable getDefaultShortEventTypeDrawable(int typeId) {
        // The uniform flag returns before the id is looked at.
        if (uniformTypeGraphic) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_event_uniform_small);
        }
        // Several ids share one category: 14 and 15 both give the theatre graphic, and 2 and 4 the
        // concert one. Unknown ids such as 0 or 18 reach default and get the same "other" graphic
        // as 10.
        switch (typeId) {
            case 1:
            case 5:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_theater_small);
            case 2:
            case 4:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_concert_small);
            case 3:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_party_small);
            case 6:
            case 7:
            case 13:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_conference_small);
            case 8:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_movie_small);
            case 9:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_sport_small);
            case 10:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_other_small);
            default:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_other_small);
        }
    }

    public Drawable getEventTypeDrawable(EventParameters event) {
        if (roomsNamesForEventsDrawables != null) {
            return getEventTypeDrawableByRoom(event.getRoomName());
        } else if (idsForCustomEventsDrawables != null) {
            return getCustomEventTypeDrawable(event.getEventTypeId());
        } else {
            return getDefaultEventTypeDrawable(event.getEventTypeId());
        }
    }

    /**
     * Full-size counterpart of getDefaultShortEventTypeDrawable; its case grouping matches that
     * method and getTypeColor(int).
     */
    private Drawable getDefaultEventTypeDrawable(int typeId) {
        if (uniformTypeGraphic) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_event_uniform);
        }
        switch (typeId) {
            case 1:
            case 5:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_theater);
            case 2:
            case 4:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_concert);
            case 3:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_party);
            case 6:
            case 7:
            case 13:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_conference);
            case 8:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_movie);
            case 9:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_sport);
            case 10:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_other);
            default:
                return App.getContext().getResources().getDrawable(R.drawable.cell_event_type_other);
        }
    }

    /**
     * Maps position in the configured id list to a graphic. With the list [7, 3], type 7 gives
     * cell_custom_1 and type 3 gives cell_custom_2, while a third listed id or an unlisted one
     * gives cell_custom_other. A duplicated id uses its first position, as indexOf does.
     */
    private Drawable getCustomEventTypeDrawable(int typeId) {
        if (!idsForCustomEventsDrawables.contains(typeId)) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_other);
        }
        // Adding 1 makes the position 1-based to match the drawable numbering.
        int typeIndex = idsForCustomEventsDrawables.indexOf(typeId) + 1;
        if (typeIndex == 1) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_1);
        } else if (typeIndex == 2) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_2);
        } else {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_other);
        }
    }

    /**
     * Small-size version of getCustomEventTypeDrawable with the same position rules.
     */
    private Drawable getShortCustomEventTypeDrawable(int typeId) {
        if (!idsForCustomEventsDrawables.contains(typeId)) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_other_small);
        }
        int typeIndex = idsForCustomEventsDrawables.indexOf(typeId) + 1;
        if (typeIndex == 1) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_1_small);
        } else if (typeIndex == 2) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_2_small);
        } else {
            return App.getContext().getResources().getDrawable(R.drawable.cell_custom_other_small);
        }
    }

    /**
     * Applies the same position rule to room names. Matching goes through String.equals, so case
     * and spaces matter, and a null room name is not found and gets the uniform graphic.
     */
    private Drawable getEventTypeDrawableByRoom(String room) {
        if (!roomsNamesForEventsDrawables.contains(room)) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_uniform);
        }
        int roomIndex = roomsNamesForEventsDrawables.indexOf(room) + 1;
        if (roomIndex == 1) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_1);
        } else if (roomIndex == 2) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_2);
        } else {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_uniform);
        }
    }

    /**
     * Small-size counterpart of getEventTypeDrawableByRoom, with the same first, second and
     * fallback positions.
     */
    private Drawable getShortEventTypeDrawableByRoom(String room) {
        if (!roomsNamesForEventsDrawables.contains(room)) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_uniform_small);
        }
        int roomIndex = roomsNamesForEventsDrawables.indexOf(room) + 1;
        if (roomIndex == 1) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_1_small);
        } else if (roomIndex == 2) {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_2_small);
        } else {
            return App.getContext().getResources().getDrawable(R.drawable.cell_room_uniform_small);
        }
    }

    /**
     * This overload on the event chooses the scheme. The int overload below is the default scheme
     * alone and is also public, so calling it directly bypasses the room and custom settings.
     */
    public int getTypeColor(EventParameters event) {
        if (roomsNamesForEventsDrawables != null) {
            return getTypeColorByRoom(event.getRoomName());
        } else if (idsForCustomEventsDrawables != null) {
            return getCustomEventTypeColor(event.getEventTypeId());
        } else {
            return getTypeColor(event.getEventTypeId());
        }
    }

    /**
     * The colour grouping mirrors the drawable switches: type 13 gives the conferences colour, 3
     * the parties colour, and any unlisted id the others colour.
     */
    public int getTypeColor(int typeId) {
        if (uniformTypeGraphic) {
            return App.getContext().getResources().getColor(R.color.uniform_event);
        }
        Resources resources = App.getContext().getResources();
        switch (typeId) {
            case 1:
            case 5:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
                return resources.getColor(R.color.theater);
            case 2:
            case 4:
                return resources.getColor(R.color.music_events);
            case 3:
                return resources.getColor(R.color.parties_color);
            case 6:
            case 7:
            case 13:
                return resources.getColor(R.color.conferences);
            case 8:
                return resources.getColor(R.color.movies);
            case 9:
                return resources.getColor(R.color.sports);
            case 10:
                return resources.getColor(R.color.others);
            default:
                return resources.getColor(R.color.others);
        }
    }

    /**
     * Colour counterpart of getCustomEventTypeDrawable: the first listed id gets colour 1, the
     * second colour 2, and everything else the "other" colour.
     */
    private int getCustomEventTypeColor(int typeId) {
        Resources resources = App.getContext().getResources();
        if (!idsForCustomEventsDrawables.contains(typeId)) {
            return resources.getColor(R.color.custom_event_color_other);
        }
        int typeIndex = idsForCustomEventsDrawables.indexOf(typeId) + 1;
        if (typeIndex == 1) {
            return resources.getColor(R.color.custom_event_color_1);
        } else if (typeIndex == 2) {
            return resources.getColor(R.color.custom_event_color_2);
        } else {
            return resources.getColor(R.color.custom_event_color_other);
        }
    }

    /**
     * Room colour counterpart: unlisted rooms, and the third listed room onward, get the uniform
     * room colour.
     */
    private int getTypeColorByRoom(String room) {
        Resources resources = App.getContext().getResources();
        if (!roomsNamesForEventsDrawables.contains(room)) {
            return resources.getColor(R.color.room_event_color_uniform);
        }
        int typeIndex = roomsNamesForEventsDrawables.indexOf(room) + 1;
        if (typeIndex == 1) {
            return resources.getColor(R.color.room_event_color_1);
        } else if (typeIndex == 2) {
            return resources.getColor(R.color.room_event_color_2);
        } else {
            return resources.getColor(R.color.room_event_color_uniform);
        }
    }

    public ArrayList<RepertoireType> getTypes() {
        return mHardcodedRepertoireTypes;
    }
}

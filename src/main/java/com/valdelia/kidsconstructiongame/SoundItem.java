/*
 * Describes one named item of a category and loads its sound. The constructor compares the name
 * with the localized string resources of its category and loads the matching raw clip into that
 * category's SoundPool. addToCategory builds the item and appends it to the category's list in
 * GameState. Category 1 uses the building pool and list, 2 the vehicle ones and 3 the tool ones.
 * MemoryGame copies an item's id into selectedIds and then into Card.cardId, which Glide loads as
 * the card face. GameState's pools and lists must be created before any item is built.
 */
package com.valdelia.kidsconstructiongame;

import android.content.Context;

public class SoundItem {
    public String name;
    /**
     * soundId is the sample id returned by the pool's load and stays 0 when no name matches; id
     * doubles as the card's face drawable.
     */
    int id, soundId, category;

    /**
     * Builds a category lookup chain: the name is compared with getString results, so it must
     * equal the string for the current locale or no clip is loaded.
     */
    public SoundItem(String name, int id, int category, Context context) {
        this.name = name;
        this.id = id;
        this.category = category;
        // Category 1 clips go into buildingPool; a later play call must use that same pool with
        // this soundId.
        if (category == 1) {
            if (name.equals(context.getResources().getString(R.string.airport))) {
                // SoundPool.load runs asynchronously, so this id can be played only after loading
                // completes; the last argument is the priority, 1 for every clip here.
                soundId = GameState.buildingPool.load(context, R.raw.airport, 1);
            }  else if (name.equals(context.getResources().getString(R.string.apartment))) {
                soundId = GameState.buildingPool.load(context, R.raw.apartment, 1);
            }  else if (name.equals(context.getResources().getString(R.string.bridge))) {
                soundId = GameState.buildingPool.load(context, R.raw.bridge, 1);
            }  else if (name.equals(context.getResources().getString(R.string.harbour))) {
                soundId = GameState.buildingPool.load(context, R.raw.harbour, 1);
            }  else if (name.equals(context.getResources().getString(R.string.house))) {
                soundId = GameState.buildingPool.load(context, R.raw.house, 1);
            } else if (name.equals(context.getResources().getString(R.string.factory))) {
                soundId = GameState.buildingPool.load(context, R.raw.factory, 1);
            } else if (name.equals(context.getResources().getString(R.string.park))) {
                soundId = GameState.buildingPool.load(context, R.raw.park, 1);
            } else if (name.equals(context.getResources().getString(R.string.pier))) {
                soundId = GameState.buildingPool.load(context, R.raw.pier, 1);
            } else if (name.equals(context.getResources().getString(R.string.port))) {
                soundId = GameState.buildingPool.load(context, R.raw.port, 1);
            } else if (name.equals(context.getResources().getString(R.string.skyscraper))) {
                soundId = GameState.buildingPool.load(context, R.raw.skyscraper, 1);
            } else if (name.equals(context.getResources().getString(R.string.stadium))) {
                soundId = GameState.buildingPool.load(context, R.raw.stadium, 1);
            } else if (name.equals(context.getResources().getString(R.string.townhouse))) {
                soundId = GameState.buildingPool.load(context, R.raw.townhouse, 1);
            } else if (name.equals(context.getResources().getString(R.string.trainstation))) {
                soundId = GameState.buildingPool.load(context, R.raw.trainstation, 1);
            } else if (name.equals(context.getResources().getString(R.string.tunnel))) {
                soundId = GameState.buildingPool.load(context, R.raw.tunnel, 1);
            }
        } else if (category == 2) {
            if (name.equals(context.getResources().getString(R.string.asphaltpaver))) {
                soundId = GameState.vehiclePool.load(context, R.raw.asphaltpaver, 1);
            } else if (name.equals(context.getResources().getString(R.string.backhoe))) {
                soundId = GameState.vehiclePool.load(context, R.raw.backhoe, 1);
            } else if (name.equals(context.getResources().getString(R.string.bulldozer))) {
                soundId = GameState.vehiclePool.load(context, R.raw.bulldozer, 1);
            } else if (name.equals(context.getResources().getString(R.string.concretemixer))) {
                soundId = GameState.vehiclePool.load(context, R.raw.concretemixer, 1);
            } else if (name.equals(context.getResources().getString(R.string.dumptruck))) {
                soundId = GameState.vehiclePool.load(context, R.raw.dumptruck, 1);
            } else if (name.equals(context.getResources().getString(R.string.excavator))) {
                soundId = GameState.vehiclePool.load(context, R.raw.excavator, 1);
            } else if (name.equals(context.getResources().getString(R.string.forklift))) {
                soundId = GameState.vehiclePool.load(context, R.raw.forklift, 1);
            } else if (name.equals(context.getResources().getString(R.string.frontloader))) {
                soundId = GameState.vehiclePool.load(context, R.raw.frontloader, 1);
            } else if (name.equals(context.getResources().getString(R.string.mobilecrane))) {
                soundId = GameState.vehiclePool.load(context, R.raw.mobilecrane, 1);
            } else if (name.equals(context.getResources().getString(R.string.motorscraper))) {
                soundId = GameState.vehiclePool.load(context, R.raw.motorscraper, 1);
            } else if (name.equals(context.getResources().getString(R.string.roadroller))) {
                soundId = GameState.vehiclePool.load(context, R.raw.roadroller, 1);
            } else if (name.equals(context.getResources().getString(R.string.skidsteerloader))) {
                soundId = GameState.vehiclePool.load(context, R.raw.skidsteerloader, 1);
            } else if (name.equals(context.getResources().getString(R.string.towercrane))) {
                soundId = GameState.vehiclePool.load(context, R.raw.towercrane, 1);
            } else if (name.equals(context.getResources().getString(R.string.trencher))) {
                soundId = GameState.vehiclePool.load(context, R.raw.trencher, 1);
            } else if (name.equals(context.getResources().getString(R.string.waterwagon))) {
                soundId = GameState.vehiclePool.load(context, R.raw.waterwagon, 1);
            }
        } else if (category == 3) {
            if (name.equals(context.getResources().getString(R.string.bricks))) {
                soundId = GameState.toolPool.load(context, R.raw.bricks, 1);
            } else if (name.equals(context.getResources().getString(R.string.cement))) {
                soundId = GameState.toolPool.load(context, R.raw.cement, 1);
            } else if (name.equals(context.getResources().getString(R.string.drill))) {
                soundId = GameState.toolPool.load(context, R.raw.drill, 1);
            } else if (name.equals(context.getResources().getString(R.string.hammer))) {
                soundId = GameState.toolPool.load(context, R.raw.hammer, 1);
            } else if (name.equals(context.getResources().getString(R.string.handsaw))) {
                soundId = GameState.toolPool.load(context, R.raw.handsaw, 1);
            } else if (name.equals(context.getResources().getString(R.string.helmet))) {
                soundId = GameState.toolPool.load(context, R.raw.helmet, 1);
            } else if (name.equals(context.getResources().getString(R.string.ladder))) {
                soundId = GameState.toolPool.load(context, R.raw.ladder, 1);
            } else if (name.equals(context.getResources().getString(R.string.nail))) {
                soundId = GameState.toolPool.load(context, R.raw.nail, 1);
            } else if (name.equals(context.getResources().getString(R.string.paint))) {
                soundId = GameState.toolPool.load(context, R.raw.paint, 1);
            } else if (name.equals(context.getResources().getString(R.string.paintbrush))) {
                soundId = GameState.toolPool.load(context, R.raw.paintbrush, 1);
            } else if (name.equals(context.getResources().getString(R.string.safetycone))) {
                soundId = GameState.toolPool.load(context, R.raw.safetycone, 1);
            } else if (name.equals(context.getResources().getString(R.string.screwdriver))) {
                soundId = GameState.toolPool.load(context, R.raw.screwdriver, 1);
            } else if (name.equals(context.getResources().getString(R.string.tapemeasure))) {
                soundId = GameState.toolPool.load(context, R.raw.tapemeasure, 1);
            } else if (name.equals(context.getResources().getString(R.string.toolbelt))) {
                soundId = GameState.toolPool.load(context, R.raw.toolbelt, 1);
            } else if (name.equals(context.getResources().getString(R.string.trowel))) {
                soundId = GameState.toolPool.load(context, R.raw.trowel, 1);
            } else if (name.equals(context.getResources().getString(R.string.wheelbarrow))) {
                soundId = GameState.toolPool.load(context, R.raw.wheelbarrow, 1);
            } else if (name.equals(context.getResources().getString(R.string.wrench))) {
                soundId = GameState.toolPool.load(context, R.raw.wrench, 1);
            }
        }
    }

    /**
     * Each call appends one new item, so calling it twice with the same name adds a duplicate and
     * loads the clip again. A category other than 1-3 creates nothing.
     */
    public static void addToCategory(String name, int id, int category, Context context) {
        if (category == 1) {
            GameState.buildingSounds.add(new SoundItem(name, id, category, context));
        } else if (category == 2) {
            GameState.vehicleSounds.add(new SoundItem(name, id, category, context));
        } else if (category == 3) {
            GameState.toolSounds.add(new SoundItem(name, id, category, context));
        }
    }
}

/*
 * Maps each device category to a pair of marker drawables: every constant overrides imagemDevice
 * and picks its online or offline image by testing whether the color is exactly "green". The test
 * is a case-sensitive equals on the color, so any other value, including "Green", selects the
 * offline drawable, and a null color throws NullPointerException before any drawable is chosen.
 */
package br.com.torsalor.util;

import br.com.torsalor.R;

/**
 * Each constant is an anonymous subclass with its own imagemDevice body; because valueOf matches
 * names exactly, lowercase strings such as "truck" or "default2" are the ones that resolve to
 * these constants.
 */
public enum DevicesCategories implements DeviceCategory.ImagemDevice {

    truck {
        // The result is an R.drawable resource id, not a bitmap; GerarIcone.getIconePersonalizado
        // takes such an id as marcador and decodes it with BitmapFactory.decodeResource.
        public int imagemDevice(String color) {
            // Example: truck.imagemDevice("green") returns marker_truck_online, while
            // truck.imagemDevice("red") or truck.imagemDevice("") returns marker_truck_offline.
            if (color.equals("green"))
                return R.drawable.marker_truck_online;
            else
                return R.drawable.marker_truck_offline;
        }
    },
    bus {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_bus_online;
            else
                return R.drawable.marker_bus_offline;
        }
    },
    bicycle {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_bicycle_online;
            else
                return R.drawable.marker_bicycle_offline;
        }
    },
    car {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_car_online;
            else
                return R.drawable.marker_car_offline;
        }
    },
    motorcycle {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_motorcycle_online;
            else
                return R.drawable.marker_motorcycle_offline;
        }
    },
    offroad {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_offroad_online;
            else
                return R.drawable.marker_offroad_offline;
        }
    },
    person {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_person_online;
            else
                return R.drawable.marker_person_offline;
        }
    },
    pickup {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_pickup_online;
            else
                return R.drawable.marker_pickup_offline;
        }
    },
    van {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_van_online;
            else
                return R.drawable.marker_van_offline;
        }
    },
    arrow {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_arrow_online;
            else
                return R.drawable.marker_arrow_offline;
        }
    },
    animal {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_animal_online;
            else
                return R.drawable.marker_animal_offline;
        }
    },
    boat {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_boat_online;
            else
                return R.drawable.marker_boat_offline;
        }
    },
    crane {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_crane_online;
            else
                return R.drawable.marker_crane_offline;
        }
    },
    helicopter {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_helicopter_online;
            else
                return R.drawable.marker_helicopter_offline;
        }
    },
    plane {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_plane_online;
            else
                return R.drawable.marker_plane_offline;
        }
    },
    ship {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_ship_online;
            else
                return R.drawable.marker_ship_offline;
        }
    },
    tractor {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_tractor_online;
            else
                return R.drawable.marker_tractor_offline;
        }
    },
    /**
     * phone has no drawables of its own and returns the person pair, so phones and persons share
     * the same marker images.
     */
    phone {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_person_online;
            else
                return R.drawable.marker_person_offline;
        }
    },
    /**
     * default2 is the only constant whose drawables carry no category name; it follows the same
     * green-or-other rule as the rest.
     */
    default2 {
        public int imagemDevice(String color) {
            if (color.equals("green"))
                return R.drawable.marker_default_online;
            else
                return R.drawable.marker_default_offline;
        }
    },
}

/*
 * Maps 421 names to int constants and holds nothing else: no methods, no mutable state, no
 * required call order. The values form one unbroken run from 2130837504 to 2130837924, each name
 * one above the name before it in alphabetical order. The 225 zz_ names come first in the file,
 * but their values (2130837700 to 2130837924) sit above those of the 196 other names (2130837504
 * to 2130837699). Each field is a static final int set from a literal, so Java treats it as a
 * compile-time constant: it can be a switch case label, and the number is copied into any code
 * that reads it.
 */
package com.calrotia.sleepambience;

/**
 * The class is final, so it cannot be subclassed, and it has no instance fields. Nothing here runs
 * at startup, and reading a constant never depends on an object being built. Any value change only
 * reaches code compiled against the new value.
 */
public final class DrawableRes {

    /**
     * Lowest zz_ value, exactly one above x (2130837699), the last field in the file, so the two
     * listed blocks join with no gap. A new constant needs a value outside 2130837504..2130837924;
     * reusing one makes two names equal, and a switch using both as labels would not compile.
     */
    public static final int zz_add_sound = 2130837700;

    public static final int zz_aeroplane = 2130837701;

    public static final int zz_airport_road = 2130837702;

    public static final int zz_ambient_pad = 2130837703;

    public static final int zz_amen = 2130837704;

    public static final int zz_ancient_temple = 2130837705;

    public static final int zz_angelic_chant = 2130837706;

    public static final int zz_arabic_choir = 2130837707;

    public static final int zz_ascension = 2130837708;

    public static final int zz_australian_wood_duck = 2130837709;

    /**
     * The numeric suffix is not encoded in the value: zz_bamboo_flute_1 is 2130837710 and
     * zz_bamboo_flute_2 is 2130837711. They differ by one only because no other name sorts between
     * them.
     */
    public static final int zz_bamboo_flute_1 = 2130837710;

    public static final int zz_bamboo_flute_2 = 2130837711;

    public static final int zz_bat = 2130837712;

    public static final int zz_batucada = 2130837713;

    public static final int zz_beach_helicopter = 2130837714;

    public static final int zz_beach_train = 2130837715;

    public static final int zz_beehive = 2130837716;

    public static final int zz_bell = 2130837717;

    public static final int zz_blender = 2130837718;

    public static final int zz_boat_motor = 2130837719;

    public static final int zz_bottle_cap = 2130837720;

    public static final int zz_bottles = 2130837721;

    public static final int zz_bus = 2130837722;

    public static final int zz_byzantine_chant = 2130837723;

    public static final int zz_calm_waves = 2130837724;

    public static final int zz_campfire = 2130837725;

    public static final int zz_car_horn_1 = 2130837726;

    public static final int zz_car_horn_2 = 2130837727;

    public static final int zz_car_passing = 2130837728;

    public static final int zz_cat_meow = 2130837729;

    public static final int zz_cat_purr = 2130837730;

    /**
     * A name that is a prefix of another comes first and takes the lower value: zz_cello is
     * 2130837731 and zz_cello_chords is 2130837732.
     */
    public static final int zz_cello = 2130837731;

    public static final int zz_cello_chords = 2130837732;

    /**
     * zz_choir (2130837733) comes before zz_church_bells_1 (2130837734) because "cho" sorts before
     * "chu". Value order follows character order of the names, not any grouping by subject.
     */
    public static final int zz_choir = 2130837733;

    public static final int zz_church_bells_1 = 2130837734;

    public static final int zz_church_bells_2 = 2130837735;

    public static final int zz_cicada = 2130837736;

    public static final int zz_city_ambience = 2130837737;

    public static final int zz_clock_chime_1 = 2130837738;

    public static final int zz_clock_chime_2 = 2130837739;

    public static final int zz_clothes_dryer = 2130837740;

    public static final int zz_construction = 2130837741;

    public static final int zz_countryside = 2130837742;

    public static final int zz_cow_bells = 2130837743;

    public static final int zz_cow_herd = 2130837744;

    public static final int zz_cow_moo = 2130837745;

    public static final int zz_coyote_1 = 2130837746;

    public static final int zz_coyote_2 = 2130837747;

    public static final int zz_crane = 2130837748;

    public static final int zz_crashing_waves = 2130837749;

    public static final int zz_crickets = 2130837750;

    public static final int zz_crow_1 = 2130837751;

    public static final int zz_crow_2 = 2130837752;

    public static final int zz_deep_pondering = 2130837753;

    public static final int zz_deep_woods = 2130837754;

    public static final int zz_deer = 2130837755;

    public static final int zz_desk_fan = 2130837756;

    public static final int zz_didgeridoo = 2130837757;

    public static final int zz_didgeridoo_trill = 2130837758;

    public static final int zz_discovery_1 = 2130837759;

    public static final int zz_discovery_2 = 2130837760;

    public static final int zz_distant_fireworks = 2130837761;

    public static final int zz_distant_violin = 2130837762;

    public static final int zz_dog_1 = 2130837763;

    public static final int zz_dog_2 = 2130837764;

    public static final int zz_dolphin_1 = 2130837765;

    public static final int zz_dolphin_2 = 2130837766;

    public static final int zz_door_close = 2130837767;

    public static final int zz_door_open = 2130837768;

    public static final int zz_doorbell = 2130837769;

    public static final int zz_duck_pond = 2130837770;

    public static final int zz_duck_quack = 2130837771;

    public static final int zz_ebony_cave = 2130837772;

    public static final int zz_english_seaside = 2130837773;

    public static final int zz_eternal_accompaniment = 2130837774;

    public static final int zz_ethereal_charm = 2130837775;

    public static final int zz_fan = 2130837776;

    public static final int zz_faucet = 2130837777;

    public static final int zz_faucet_drip = 2130837778;

    public static final int zz_fireplace = 2130837779;

    /**
     * zz_fireworks_1 through zz_fireworks_6 fill 2130837780..2130837785, a run of six. Inside this
     * run only, fireworks_n is 2130837780 + (n - 1); for example, _6 is 2130837780 + 5 =
     * 2130837785.
     */
    public static final int zz_fireworks_1 = 2130837780;

    public static final int zz_fireworks_2 = 2130837781;

    public static final int zz_fireworks_3 = 2130837782;

    public static final int zz_fireworks_4 = 2130837783;

    public static final int zz_fireworks_5 = 2130837784;

    public static final int zz_fireworks_6 = 2130837785;

    public static final int zz_fishing_reel = 2130837786;

    public static final int zz_fleeting_glimpse = 2130837787;

    public static final int zz_floating_memories = 2130837788;

    public static final int zz_flute_1 = 2130837789;

    public static final int zz_flute_2 = 2130837790;

    public static final int zz_foghorn = 2130837791;

    public static final int zz_footsteps_in_sand = 2130837792;

    public static final int zz_forest_stream = 2130837793;

    public static final int zz_forgotten_lotus = 2130837794;

    public static final int zz_fountain = 2130837795;

    /**
     * Same prefix rule as the cello pair: zz_fridge is 2130837796 and zz_fridge_compressor is
     * 2130837797.
     */
    public static final int zz_fridge = 2130837796;

    public static final int zz_fridge_compressor = 2130837797;

    public static final int zz_frog = 2130837798;

    public static final int zz_frog_night = 2130837799;

    public static final int zz_fulmar = 2130837800;

    public static final int zz_garbage_truck = 2130837801;

    public static final int zz_gas_fire = 2130837802;

    public static final int zz_gentle_guitar = 2130837803;

    public static final int zz_goat_bleat = 2130837804;

    public static final int zz_goose = 2130837805;

    public static final int zz_grackle_1 = 2130837806;

    public static final int zz_grackle_2 = 2130837807;

    public static final int zz_grandfather_clock = 2130837808;

    public static final int zz_guitar_ambience = 2130837809;

    public static final int zz_guitar_arpeggio = 2130837810;

    public static final int zz_gull_beach = 2130837811;

    public static final int zz_harbinger = 2130837812;

    public static final int zz_harp_1 = 2130837813;

    public static final int zz_harp_2 = 2130837814;

    public static final int zz_hedge_trimmer = 2130837815;

    public static final int zz_held_note = 2130837816;

    public static final int zz_honking_traffic = 2130837817;

    public static final int zz_horse_neigh = 2130837818;

    public static final int zz_horse_snort = 2130837819;

    public static final int zz_horse_trot = 2130837820;

    public static final int zz_ice_cream_truck = 2130837821;

    public static final int zz_iron_steam = 2130837822;

    public static final int zz_jackhammer = 2130837823;

    public static final int zz_japanese_bell = 2130837824;

    public static final int zz_japanese_flute = 2130837825;

    public static final int zz_jazz_guitar = 2130837826;

    public static final int zz_keyboard = 2130837827;

    public static final int zz_kookaburra = 2130837828;

    public static final int zz_kruger_birds = 2130837829;

    public static final int zz_lawn_mower = 2130837830;

    public static final int zz_light_speed = 2130837831;

    public static final int zz_loon = 2130837832;

    public static final int zz_lyrebird = 2130837833;

    public static final int zz_lyrebird_call = 2130837834;

    public static final int zz_mandolin = 2130837835;

    public static final int zz_meadow = 2130837836;

    public static final int zz_microwave = 2130837837;

    public static final int zz_mistral = 2130837838;

    public static final int zz_morning_birds = 2130837839;

    public static final int zz_music_box_1 = 2130837840;

    public static final int zz_music_box_2 = 2130837841;

    public static final int zz_negative_future = 2130837842;

    /**
     * zz_neighbour_mowing (2130837843) comes before zz_neighbourhood_bird (2130837844) because the
     * underscore (character code 95) sorts below 'h' (104).
     */
    public static final int zz_neighbour_mowing = 2130837843;

    public static final int zz_neighbourhood_bird = 2130837844;

    public static final int zz_nether_strings = 2130837845;

    public static final int zz_new_glory = 2130837846;

    /**
     * The five nightingale names fill 2130837847..2130837851. For example, zz_nightingale_3 is
     * 2130837847 + 2 = 2130837849.
     */
    public static final int zz_nightingale_1 = 2130837847;

    public static final int zz_nightingale_2 = 2130837848;

    public static final int zz_nightingale_3 = 2130837849;

    public static final int zz_nightingale_4 = 2130837850;

    public static final int zz_nightingale_5 = 2130837851;

    public static final int zz_oboe = 2130837852;

    public static final int zz_old_tractor = 2130837853;

    public static final int zz_on_train = 2130837854;

    public static final int zz_orca = 2130837855;

    public static final int zz_orchestral = 2130837856;

    public static final int zz_owl = 2130837857;

    public static final int zz_passing_train = 2130837858;

    public static final int zz_peace_pagoda = 2130837859;

    public static final int zz_pebble_beach = 2130837860;

    public static final int zz_piano_1 = 2130837861;

    public static final int zz_piano_2 = 2130837862;

    public static final int zz_piano_reverb = 2130837863;

    public static final int zz_pile_driver = 2130837864;

    public static final int zz_ping = 2130837865;

    public static final int zz_promised_rapture = 2130837866;

    public static final int zz_public_address = 2130837867;

    /**
     * zz_rain_on_tin_roof (2130837868) precedes zz_rainforest_at_night (2130837869) and
     * zz_rainstorm (2130837870). The underscore (95) is below 'f' (102), which is below 's' (115).
     */
    public static final int zz_rain_on_tin_roof = 2130837868;

    public static final int zz_rainforest_at_night = 2130837869;

    public static final int zz_rainstorm = 2130837870;

    public static final int zz_red_squirrel_1 = 2130837871;

    public static final int zz_red_squirrel_2 = 2130837872;

    public static final int zz_rooster_crow = 2130837873;

    public static final int zz_samba_on_the_beach = 2130837874;

    public static final int zz_saxophone_1 = 2130837875;

    public static final int zz_saxophone_2 = 2130837876;

    public static final int zz_saxophone_jam = 2130837877;

    public static final int zz_scuba = 2130837878;

    public static final int zz_seagull_1 = 2130837879;

    public static final int zz_seagull_2 = 2130837880;

    public static final int zz_shearing_shed = 2130837881;

    public static final int zz_sheep_herd = 2130837882;

    public static final int zz_siren_1 = 2130837883;

    public static final int zz_siren_2 = 2130837884;

    public static final int zz_sizzling_steak = 2130837885;

    public static final int zz_slowing_of_time = 2130837886;

    public static final int zz_small_river = 2130837887;

    public static final int zz_smooth_guitar = 2130837888;

    public static final int zz_snore = 2130837889;

    public static final int zz_soothing_cello = 2130837890;

    public static final int zz_speed_boat = 2130837891;

    public static final int zz_splash = 2130837892;

    public static final int zz_spring_peepers = 2130837893;

    public static final int zz_sprinkler = 2130837894;

    public static final int zz_steamship = 2130837895;

    public static final int zz_stormy_sea = 2130837896;

    public static final int zz_street_drummers = 2130837897;

    public static final int zz_swiss_balcony = 2130837898;

    public static final int zz_television_static = 2130837899;

    public static final int zz_temple_bell = 2130837900;

    /**
     * The three thunder names fill 2130837901..2130837903 in suffix order, since '1' < '2' < '3'.
     */
    public static final int zz_thunder_1 = 2130837901;

    public static final int zz_thunder_2 = 2130837902;

    public static final int zz_thunder_3 = 2130837903;

    public static final int zz_tibetan_chant = 2130837904;

    public static final int zz_tractor = 2130837905;

    public static final int zz_tractor_start = 2130837906;

    public static final int zz_train_honk = 2130837907;

    public static final int zz_tree_frogs = 2130837908;

    public static final int zz_urban_rain = 2130837909;

    public static final int zz_vacuum_cleaner = 2130837910;

    public static final int zz_violin_1 = 2130837911;

    public static final int zz_violin_2 = 2130837912;

    public static final int zz_vortex = 2130837913;

    public static final int zz_washing_machine = 2130837914;

    public static final int zz_wave = 2130837915;

    public static final int zz_waves_against_boat = 2130837916;

    public static final int zz_whale = 2130837917;

    public static final int zz_whippoorwill = 2130837918;

    public static final int zz_whistle = 2130837919;

    /**
     * zz_wind (2130837920), zz_wind_chimes (2130837921) and zz_windy_forest (2130837922) follow
     * the prefix rule, with the underscore sorting below 'y'.
     */
    public static final int zz_wind = 2130837920;

    public static final int zz_wind_chimes = 2130837921;

    public static final int zz_windy_forest = 2130837922;

    public static final int zz_woodpecker = 2130837923;

    /**
     * Highest value in the class. 2130837924 - 2130837504 + 1 = 421, the number of fields, so the
     * run has no gaps or repeats.
     */
    public static final int zz_xylophone = 2130837924;

    /**
     * Lowest value in the class, even though it opens the second listed block. Every other
     * constant lies at most 420 above it.
     */
    public static final int actionbar_background = 2130837504;

    public static final int add_image = 2130837505;

    public static final int background_black = 2130837506;

    public static final int background_blacktranslucent = 2130837507;

    public static final int background_blue = 2130837508;

    public static final int background_bluetranslucent = 2130837509;

    public static final int background_button = 2130837510;

    public static final int background_button_blue = 2130837511;

    public static final int background_button_brown = 2130837512;

    public static final int background_button_custom = 2130837513;

    /**
     * The eight background_button_default_ colours fill 2130837514..2130837521 in alphabetical
     * order. For example, _red, the seventh, is 2130837514 + 6 = 2130837520.
     */
    public static final int background_button_default_blue = 2130837514;

    public static final int background_button_default_brown = 2130837515;

    public static final int background_button_default_custom = 2130837516;

    public static final int background_button_default_green = 2130837517;

    public static final int background_button_default_grey = 2130837518;

    public static final int background_button_default_pink = 2130837519;

    public static final int background_button_default_red = 2130837520;

    public static final int background_button_default_yellow = 2130837521;

    public static final int background_button_green = 2130837522;

    public static final int background_button_grey = 2130837523;

    public static final int background_button_normal = 2130837524;

    public static final int background_button_pink = 2130837525;

    /**
     * background_button_pressed (2130837526) is followed by _blue to _grey
     * (2130837527..2130837531). Then pressed_harder takes 2130837532, ahead of _pink (2130837533),
     * because 'h' sorts between 'g' and 'p'. So a pressed colour's value is not pressed plus a
     * fixed colour index, unlike the default_ run above.
     */
    public static final int background_button_pressed = 2130837526;

    public static final int background_button_pressed_blue = 2130837527;

    public static final int background_button_pressed_brown = 2130837528;

    public static final int background_button_pressed_custom = 2130837529;

    public static final int background_button_pressed_green = 2130837530;

    public static final int background_button_pressed_grey = 2130837531;

    public static final int background_button_pressed_harder = 2130837532;

    public static final int background_button_pressed_pink = 2130837533;

    public static final int background_button_pressed_red = 2130837534;

    public static final int background_button_pressed_yellow = 2130837535;

    public static final int background_button_red = 2130837536;

    public static final int background_button_whiter = 2130837537;

    public static final int background_button_yellow = 2130837538;

    public static final int background_edittext = 2130837539;

    public static final int background_green = 2130837540;

    public static final int background_greentranslucent = 2130837541;

    public static final int background_grey = 2130837542;

    public static final int background_greytranslucent = 2130837543;

    public static final int background_orange = 2130837544;

    public static final int background_orangetranslucent = 2130837545;

    public static final int background_purple = 2130837546;

    public static final int background_purpletranslucent = 2130837547;

    public static final int background_red = 2130837548;

    public static final int background_redtranslucent = 2130837549;

    public static final int background_tab = 2130837550;

    public static final int background_view_button = 2130837551;

    public static final int background_white = 2130837552;

    public static final int background_whitetranslucent = 2130837553;

    /**
     * btn_check_holo_dark (2130837554) precedes all the btn_check_off_ and btn_check_on_ names
     * (2130837555..2130837564) because "holo" sorts before "off" and "on". btn_radio_ repeats the
     * same 11-name shape at 2130837567..2130837577.
     */
    public static final int btn_check_holo_dark = 2130837554;

    public static final int btn_check_off_disabled_focused_holo_dark = 2130837555;

    public static final int btn_check_off_disabled_holo_dark = 2130837556;

    public static final int btn_check_off_focused_holo_dark = 2130837557;

    public static final int btn_check_off_holo_dark = 2130837558;

    public static final int btn_check_off_pressed_holo_dark = 2130837559;

    public static final int btn_check_on_disabled_focused_holo_dark = 2130837560;

    public static final int btn_check_on_disabled_holo_dark = 2130837561;

    public static final int btn_check_on_focused_holo_dark = 2130837562;

    public static final int btn_check_on_holo_dark = 2130837563;

    public static final int btn_check_on_pressed_holo_dark = 2130837564;

    public static final int btn_cling_normal = 2130837565;

    public static final int btn_cling_pressed = 2130837566;

    public static final int btn_radio_holo_dark = 2130837567;

    public static final int btn_radio_off_disabled_focused_holo_dark = 2130837568;

    public static final int btn_radio_off_disabled_holo_dark = 2130837569;

    public static final int btn_radio_off_focused_holo_dark = 2130837570;

    public static final int btn_radio_off_holo_dark = 2130837571;

    public static final int btn_radio_off_pressed_holo_dark = 2130837572;

    public static final int btn_radio_on_disabled_focused_holo_dark = 2130837573;

    public static final int btn_radio_on_disabled_holo_dark = 2130837574;

    public static final int btn_radio_on_focused_holo_dark = 2130837575;

    public static final int btn_radio_on_holo_dark = 2130837576;

    public static final int btn_radio_on_pressed_holo_dark = 2130837577;

    /**
     * The six btn_rating_star_ names fill 2130837578..2130837583, with every off_ name below every
     * on_ name.
     */
    public static final int btn_rating_star_off_focused_holo_dark = 2130837578;

    public static final int btn_rating_star_off_normal_holo_dark = 2130837579;

    public static final int btn_rating_star_off_pressed_holo_dark = 2130837580;

    public static final int btn_rating_star_on_focused_holo_dark = 2130837581;

    public static final int btn_rating_star_on_normal_holo_dark = 2130837582;

    public static final int btn_rating_star_on_pressed_holo_dark = 2130837583;

    public static final int card_background = 2130837584;

    public static final int card_background_normal = 2130837585;

    public static final int card_background_pressed = 2130837586;

    public static final int cling = 2130837587;

    public static final int cling_button_bg = 2130837588;

    public static final int cling_green = 2130837589;

    public static final int common_full_open_on_phone = 2130837590;

    public static final int common_ic_googleplayservices = 2130837591;

    /**
     * common_signin_btn_icon_ (2130837592..2130837603) and common_signin_btn_text_
     * (2130837604..2130837615) list the same 12 suffixes, so each icon/text pair differs by 12.
     * For example, icon_dark is 2130837592 and text_dark is 2130837604.
     */
    public static final int common_signin_btn_icon_dark = 2130837592;

    public static final int common_signin_btn_icon_disabled_dark = 2130837593;

    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837594;

    public static final int common_signin_btn_icon_disabled_focus_light = 2130837595;

    public static final int common_signin_btn_icon_disabled_light = 2130837596;

    public static final int common_signin_btn_icon_focus_dark = 2130837597;

    public static final int common_signin_btn_icon_focus_light = 2130837598;

    public static final int common_signin_btn_icon_light = 2130837599;

    public static final int common_signin_btn_icon_normal_dark = 2130837600;

    public static final int common_signin_btn_icon_normal_light = 2130837601;

    public static final int common_signin_btn_icon_pressed_dark = 2130837602;

    public static final int common_signin_btn_icon_pressed_light = 2130837603;

    public static final int common_signin_btn_text_dark = 2130837604;

    public static final int common_signin_btn_text_disabled_dark = 2130837605;

    public static final int common_signin_btn_text_disabled_focus_dark = 2130837606;

    public static final int common_signin_btn_text_disabled_focus_light = 2130837607;

    public static final int common_signin_btn_text_disabled_light = 2130837608;

    public static final int common_signin_btn_text_focus_dark = 2130837609;

    public static final int common_signin_btn_text_focus_light = 2130837610;

    public static final int common_signin_btn_text_light = 2130837611;

    public static final int common_signin_btn_text_normal_dark = 2130837612;

    public static final int common_signin_btn_text_normal_light = 2130837613;

    public static final int common_signin_btn_text_pressed_dark = 2130837614;

    public static final int common_signin_btn_text_pressed_light = 2130837615;

    public static final int divider_horizontal = 2130837616;

    public static final int divider_vertical = 2130837617;

    public static final int dropshadow = 2130837618;

    public static final int edit_text_holo_dark = 2130837619;

    public static final int googlecard_background_white = 2130837620;

    public static final int hand = 2130837621;

    public static final int hand_green = 2130837622;

    /**
     * ic_chooser (2130837623) sorts before icon_alarm (2130837632) because the underscore (95) is
     * below 'o' (111). That is why the ic_ names and icon_ names form separate runs.
     */
    public static final int ic_chooser = 2130837623;

    public static final int ic_file = 2130837624;

    public static final int ic_folder = 2130837625;

    public static final int ic_launcher = 2130837626;

    public static final int ic_plusone_medium_off_client = 2130837627;

    public static final int ic_plusone_small_off_client = 2130837628;

    public static final int ic_plusone_standard_off_client = 2130837629;

    public static final int ic_plusone_tall_off_client = 2130837630;

    public static final int ic_provider = 2130837631;

    public static final int icon_alarm = 2130837632;

    public static final int icon_app = 2130837633;

    public static final int icon_beach = 2130837634;

    public static final int icon_city = 2130837635;

    public static final int icon_clear = 2130837636;

    public static final int icon_cloud = 2130837637;

    public static final int icon_country = 2130837638;

    /**
     * icon_dark_ (2130837639..2130837645) and icon_light_ (2130837653..2130837659) list the same
     * seven suffixes, so each pair differs by 14. For example, icon_dark_save is 2130837643 and
     * icon_light_save is 2130837657.
     */
    public static final int icon_dark_edit = 2130837639;

    public static final int icon_dark_exit = 2130837640;

    public static final int icon_dark_info = 2130837641;

    public static final int icon_dark_redo = 2130837642;

    public static final int icon_dark_save = 2130837643;

    public static final int icon_dark_share = 2130837644;

    public static final int icon_dark_undo = 2130837645;

    public static final int icon_delete = 2130837646;

    public static final int icon_download = 2130837647;

    public static final int icon_edit = 2130837648;

    public static final int icon_forest = 2130837649;

    public static final int icon_help = 2130837650;

    public static final int icon_house = 2130837651;

    public static final int icon_instrumental = 2130837652;

    public static final int icon_light_edit = 2130837653;

    public static final int icon_light_exit = 2130837654;

    public static final int icon_light_info = 2130837655;

    public static final int icon_light_redo = 2130837656;

    public static final int icon_light_save = 2130837657;

    public static final int icon_light_share = 2130837658;

    public static final int icon_light_undo = 2130837659;

    public static final int icon_meditation = 2130837660;

    /**
     * The bare name takes the lowest slot in its run: icon_mini_overflow is 2130837661, ahead of
     * _focused, _normal and _pressed at 2130837662..2130837664.
     */
    public static final int icon_mini_overflow = 2130837661;

    public static final int icon_mini_overflow_focused = 2130837662;

    public static final int icon_mini_overflow_normal = 2130837663;

    public static final int icon_mini_overflow_pressed = 2130837664;

    public static final int icon_new = 2130837665;

    public static final int icon_play = 2130837666;

    public static final int icon_playing = 2130837667;

    public static final int icon_refresh = 2130837668;

    public static final int icon_stop = 2130837669;

    public static final int icon_timer = 2130837670;

    public static final int icon_upgrade = 2130837671;

    public static final int icon_upload = 2130837672;

    public static final int icon_volume = 2130837673;

    public static final int image_border = 2130837674;

    public static final int powered_by_google_dark = 2130837675;

    public static final int powered_by_google_light = 2130837676;

    public static final int pressed_background_light = 2130837677;

    /**
     * The scrubber_ names fill 2130837678..2130837686. The five scrubber_control_ entries come
     * before _primary, _progress, _secondary and _track.
     */
    public static final int scrubber_control_disabled_holo = 2130837678;

    public static final int scrubber_control_focused_holo = 2130837679;

    public static final int scrubber_control_normal_holo = 2130837680;

    public static final int scrubber_control_pressed_holo = 2130837681;

    public static final int scrubber_control_selector_holo_dark = 2130837682;

    public static final int scrubber_primary_holo = 2130837683;

    public static final int scrubber_progress_horizontal_holo_dark = 2130837684;

    public static final int scrubber_secondary_holo = 2130837685;

    public static final int scrubber_track_holo_dark = 2130837686;

    public static final int selectable_background_light = 2130837687;

    public static final int selector_undobutton = 2130837688;

    public static final int shadow = 2130837689;

    public static final int shape_undobarfocused = 2130837690;

    public static final int shape_undobarselected = 2130837691;

    public static final int showcase_circle = 2130837692;

    public static final int sounds_activity_image_placeholder = 2130837693;

    /**
     * The five textfield_ names fill 2130837694..2130837698, just below x.
     */
    public static final int textfield_activated_holo_dark = 2130837694;

    public static final int textfield_default_holo_dark = 2130837695;

    public static final int textfield_disabled_focused_holo_dark = 2130837696;

    public static final int textfield_disabled_holo_dark = 2130837697;

    public static final int textfield_focused_holo_dark = 2130837698;

    /**
     * Highest value of the non-zz_ names, directly below zz_add_sound at 2130837700. This is where
     * the two blocks meet in value order, since 'x' sorts before "zz".
     */
    public static final int x = 2130837699;
}

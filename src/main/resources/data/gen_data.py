#!/usr/bin/env python3
"""Writes the game's data resources, next to this file:

  levels.bin, data.bin  the pools that SaveData.loadLevels() reads through ArrayLoader
  texts.txt             the string table (Engine.texts), entry i on line i+1
  map1.txt .. map5.txt  the tile maps of TileGrid.create(1..5)

Run from the project root:  python3 src/main/resources/data/gen_data.py

The content is a stand-in: the plainest data that lets every scene and job of the surviving code
build and run. Nothing of the lost data is restored; every text is a placeholder naming its index.

Binary form (big-endian, as DataInputStream reads it): a pool is a short count, then its items;
every array is a short length followed by its elements, a short array's elements written as
shorts, an int array's as ints, and an array of arrays holding arrays of the next level down.
Line numbers below (SM:n) are those of app/schedule/SceneManager.java.
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))


def short_row(row):
    return struct.pack('>h', len(row)) + b''.join(struct.pack('>h', v) for v in row)


def int_row(row):
    return struct.pack('>h', len(row)) + b''.join(struct.pack('>i', v) for v in row)


def int_table(table):
    return struct.pack('>h', len(table)) + b''.join(int_row(r) for r in table)


def pool(items, write):
    return struct.pack('>h', len(items)) + b''.join(write(i) for i in items)


# ---------------------------------------------------------------------------------------------
# tileSets (short[111][], 110 rows written; row 110 is read by nothing): row k is the list of
# group ids of one sprite type, the first argument of every CityFactory factory. The plainest row
# of a type is the type alone: {type}. Rows 64, 73 and 79 are the preload lists that
# MainCanvas.preloadLevel2/3/5 give Engine.loadResources: empty.
# k: (type, factory, width x height, spawn line)
TYPES = {
    0: 126,    # create 391x91     SM:326
    1: 124,    # create 145x145    SM:320
    2: 122,    # create 277x63     SM:317
    3: 123,    # createSized 390x94, items row 0, link 0   SM:491
    4: 121,    # createSized 390x90, items row 1, link 1   SM:485
    5: 111,    # create 258x260    SM:302
    6: 112,    # create 248x131    SM:305
    7: 105,    # create 232x67     SM:287
    8: 106,    # create 174x34     SM:290
    9: 117,    # createSized 46x28, items row 2, link 2    SM:479
    10: 115,   # create 115x54     SM:311
    11: 97,    # create 40x343     SM:263
    12: 99,    # create 26x22      SM:269
    13: 114,   # create 26x22      SM:308
    14: 103,   # create 142x102    SM:281
    15: 104,   # create 301x135    SM:284
    16: 102,   # create 241x26     SM:278
    17: 101,   # create 221x31     SM:275
    18: 98,    # create 195x252    SM:266
    19: 100,   # create 94x124     SM:272
    20: 110,   # createSized 58x35, items row 2, link 3    SM:467
    21: 92,    # create 41x18      SM:251
    22: 93,    # create 41x18      SM:254
    23: 95,    # create 230x64     SM:260
    24: 94,    # create 405x18     SM:257
    25: 46,    # create 56x54      SM:117
    26: 42,    # create 61x63      SM:99
    27: 43,    # create 56x117     SM:102
    28: 58,    # create 132x59     SM:149
    29: 51,    # create 613x234    SM:126
    30: 120,   # create 50x50      SM:314
    31: 63,    # create 412x263, items row 2, link 4       SM:158
    32: 59,    # createSized 132x50, items row 3, link 5   SM:434
    33: 60,    # createSized 100x60, items row 3, link 6   SM:440
    34: 56,    # create 58x9       SM:138
    35: 57,    # create 12x21      SM:146
    36: 61,    # createSized 40x11, items row 3, link 7    SM:446
    37: 45,    # create 56x20, items row 3, link 8         SM:111
    38: 49,    # create 96x96      SM:120
    39: 50,    # create 96x96      SM:123
    40: 69,    # create 32x33      SM:179
    41: 47,    # createSized 35x35, items row 3, link 9    SM:422
    42: 53,    # create 45x45      SM:129
    43: 71,    # create 464x453, items row 2, link 10      SM:182
    44: 39,    # create 133x92     SM:90
    45: 40,    # create 105x71     SM:93
    46: 41,    # create 146x107    SM:96
    47: 1,     # createPlain       SM:2096
    48: 3,     # createSized 232x33, items row 1, link 11  SM:350
    49: 4,     # create 556x204    SM:37
    50: 5,     # create 800x44     SM:40
    51: 6,     # create 370x128    SM:43
    52: 7,     # create 370x128    SM:46
    53: 8,     # createSized 10x11, items row 3, link 12   SM:356
    54: 9,     # create 123x103    SM:49
    55: 10,    # create 87x77      SM:52
    56: 11,    # createPlain       SM:2099
    57: 12,    # createSized 659x92, items row 1, link 13  SM:362
    58: 13,    # createSized 99x99, items row 9, link 14   SM:368
    59: 14,    # create 121x121    SM:55
    60: 15,    # createSized 103x103, items row 9, link 15 SM:374
    61: 16,    # create 121x121    SM:58
    62: 17,    # createSized 103x103, items row 9, link 15 SM:380
    63: 18,    # create 109x109, items row 2, link 16      SM:61
    # 64: preload list (MainCanvas.preloadLevel2)
    65: 19,    # createPlain       SM:2102
    66: 20,    # create 71x74      SM:69
    67: 21,    # createSized 175x95, items row 3, link 17  SM:386
    68: 22,    # createSized 188x112, items row 3, link 18 SM:392
    69: 23,    # createSized 139x57, items row 2, link 19  SM:398
    70: 24,    # createSized 31x23, items row 2, link 20   SM:404
    71: 25,    # create 124x48, items row 2, link 21       SM:72
    72: 26,    # create 124x48, items row 2, link 22       SM:78
    # 73: preload list (MainCanvas.preloadLevel3)
    74: 27,    # createSized 678x404, items row 2, link 23 SM:410
    75: 28,    # createSized 346x87, items row 2, link 24  SM:416
    76: 29,    # create 50x50      SM:84
    77: 30,    # create 60x60      SM:87
    78: 31,    # createPlain       SM:2105
    # 79: preload list (MainCanvas.preloadLevel5)
    80: 107,   # create 28x28      SM:293
    81: 108,   # create 38x38      SM:296
    82: 109,   # create 57x57      SM:299
    83: 116,   # createSized 800x340, items row 3, link 25 SM:473
    84: 96,    # createPlain       SM:2108
    85: 86,    # create 215x58, items row 2, link 26       SM:236
    86: 87,    # create 215x58, items row 2, link 27       SM:242
    87: 88,    # create 49x49      SM:248
    88: 80,    # create 44x42      SM:212
    89: 81,    # create 215x58, items row 2, link 28       SM:215
    90: 82,    # create 215x58, items row 2, link 29       SM:221
    91: 83,    # create 90x90      SM:227
    92: 72,    # create 47x48      SM:188
    93: 73,    # create 189x132    SM:191
    94: 74,    # create 189x132    SM:194
    95: 75,    # create 189x132    SM:197
    96: 77,    # create 189x132, items row 2, link 30      SM:200
    97: 65,    # create 179x53, items row 2, link 31       SM:170
    98: 62,    # create 412x263, items row 1, link 32      SM:152
    99: 64,    # create 66x69, items row 2, link 33        SM:164
    100: 52,   # createSized 41x63, items row 3, link 34   SM:428
    101: 67,   # createSized 69x34, items row 3, link 35   SM:455
    102: 68,   # createSized 40x36, items row 3, link 36   SM:461
    103: 79,   # create 465x372, items row 1, link 37      SM:206
    104: 85,   # create 465x371, items row 1, link 38      SM:230
    105: 66,   # create 142x126    SM:176
    106: 125,  # create 52x52      SM:323
    107: 44,   # create 591x365, items row 18, link 39     SM:105
    108: 55,   # create 46x20      SM:135
    109: 54,   # create 40x44      SM:132
}
PRELOAD_ROWS = (64, 73, 79)

# Parent groups: the groups that the code walks, tests or collides but that no factory spawns as
# a type. A type that belongs to one lists it after its own type.
PARENTS = {
    20: [35],   # the player moves with the group-35 jumps and falls, and a crash destroys it
    # Group 32 is the scrolling ground: its setup (SM updateObject case 32) gives the scroll speed
    # -counters[0], a crash stops it (TickScheduler) and FlagTracker drops a member once it has
    # left the world on the left. Its members besides the crates: the pieces that
    # SlotScheduler.attachTypes61And45 (45, 61) and attachType47 (47) set to the scroll speed,
    # and the pieces the room-3 layouts place at or past the right edge with no motion of their
    # own: the variants of spawnRandomType39To41 (39-41, with the type-53 pieces that scroll
    # around them), the grid cells 42 and 58, the type 43 among the crates, the 57 of
    # attachType57 and the 60 of attachType60; and the type-69 pieces that throwType69Pieces
    # throws from a touched 43 (they fall until FlagTracker drops them below the world).
    39: [32], 40: [32], 41: [32], 42: [32], 43: [32], 45: [32], 47: [32], 57: [32], 58: [32],
    60: [32], 61: [32], 69: [32],
    46: [32, 33],  # the crates the game stacks at the right edge scroll (group 32) and are
                   # group-33 obstacles
    52: [36],   # the player's body box is the group-36 side of the obstacle contacts
}
# Types whose touches act through a group of theirs that comes first: a touch reaches a sprite
# through its first group only (TouchHandler.stateFlags). The children of the type-71 panel (its
# close box 72 and its entries 73-75, 77) are group-70 buttons (TouchHandler.applyItem case 70).
TOUCH_GROUPS = {72: [70], 73: [70], 74: [70], 75: [70], 77: [70]}

tile_sets = []
for k in range(110):
    tile_sets.append([] if k in PRELOAD_ROWS else
                     TOUCH_GROUPS.get(TYPES[k], []) + [TYPES[k]] + PARENTS.get(TYPES[k], []))

# ---------------------------------------------------------------------------------------------
# objectSets (int[24][]).
# Item kinds for LevelRenderer.init: 0 oval, 1 rectangle, 2 round rectangle, 4 labelled
# rectangle (kind 3 is avoided: nothing fills its point list).
ITEMS = {
    0: [1],              # type 123: item 0 takes setFrameValue(1..3) (SM:1995-1998)
    1: [4, 4],           # types 3, 12, 62, 79, 85, 121: setLabel(0) and setLabel(1)
    2: [4],              # types 18, 23-28, 63-65, 71, 77, 81, 82, 86, 87, 110, 117: setLabel(0)
    3: [1],              # types 8, 21, 22, 45, 47, 52, 59-61, 67, 68, 116: item 0 gets colours
    9: [1],              # types 13, 15, 17: item 0 gets the outline colour (SM:1154-1162)
    18: [1, 4, 1, 1, 4], # type 44: setLabel(1) and setLabel(4) (SM:1489, 1496)
}
# Motion paths for PathAnimator.setPath (rows 4-7, given to the four type-53 pieces of
# SlotScheduler with speeds 86400 and 57600): points of five ints x, y, dirX, dirY, event, with
# the direction in millionths and event -1 for none. A closed square of side 100 units whose
# every side has positive length, so each segment takes time and the loop never spins on
# segments of zero ticks. The path is shifted to start at the sprite's own position. Only the
# first leg's motion stays: shiftIfUnmarked sets each new piece's velocity X right after
# setActorPath, and PathAnimator.setVelocityX drops the path, keeping the first leg's velocity Y.
SIDE = 100 * 2880
SQUARE = [
    0, 0, 0, -1000000, -1,          # point 0, reached going up
    SIDE, 0, 1000000, 0, -1,        # point 1, reached going right
    SIDE, SIDE, 0, 1000000, -1,     # point 2, reached going down
    0, SIDE, -1000000, 0, -1,       # point 3, reached going left
]
object_sets = [
    ITEMS[0],           # 0  items of type 123
    ITEMS[1],           # 1  items of types 3, 12, 62, 79, 85, 121
    ITEMS[2],           # 2  items of the label types
    ITEMS[3],           # 3  items of the one-box types
    SQUARE,             # 4  motion path (SlotScheduler, speed 86400)
    SQUARE,             # 5  motion path (speed 86400)
    SQUARE,             # 6  motion path (speed 86400)
    SQUARE,             # 7  motion path (speed 57600)
    [],                 # 8  preload list, level 1 (MainCanvas.preloadLevel1)
    ITEMS[9],           # 9  items of types 13, 15, 17
    [],                 # 10 preload list, level 2
    [],                 # 11 preload list, level 2
    [],                 # 12 preload list, level 3
    [],                 # 13 preload list, level 3
    [],                 # 14 preload list, level 4
    [],                 # 15 preload list, level 5
    [],                 # 16 preload list, level 5
    [128, 128, 128],    # 17 the RGB colour of setItemColor/setColors: a neutral grey
    ITEMS[18],          # 18 items of type 44
    [],                 # 19 read by nothing
    [],                 # 20 read by nothing
    [],                 # 21 MainCanvas.blockedRooms: none, every room allows the menus
    [],                 # 22 read by nothing
    None,               # 23 SpriteManager.groupFlags, filled below
]

# Row 23: one int of flags per group id 0..126. Each bit is set for exactly the groups whose code
# needs it: 0x01 seeds and clears the object's state tables (SceneManager.initObjectState and
# clearObjectState have a case for the group); 0x02 keeps the member list that some code walks;
# 0x04 runs the group's setup case in SceneManager.updateObject; 0x08 its case in
# SpriteManager.processDirty; 0x20 cancels the group's EventTicker timers on removal. 0x10 (font
# release) is needed by no group.
def ids(text):
    out = []
    for part in text.split():
        a, _, b = part.partition('-')
        out.extend(range(int(a), int(b or a) + 1))
    return out

STATES = ids('1 10 11 19 20 29 31 33 34 44 51 53 62-64 66 70 78 79 84 85 89 94 96 105 116 119 120 123 124')
WALKED = ids('0 1 4 9 11 19 20 23 31-38 43 51-57 59 60 62 63 67 68 70 71 78-80 83-85 88 89 97 119-123 125')
SETUP = ids('1 8 10-13 15 17 19-22 31-33 39-41 43-45 47 51 52 55-63 66-69 71 79 80 85 116 120 122-126')
DIRTY = ids('20 63 120')
TIMERS = ids('19 20 120')
flags = [0] * 127
for g in STATES:
    flags[g] |= 0x01
for g in WALKED:
    flags[g] |= 0x02
for g in SETUP:
    flags[g] |= 0x04
for g in DIRTY:
    flags[g] |= 0x08
for g in TIMERS:
    flags[g] |= 0x20
object_sets[23] = flags

# ---------------------------------------------------------------------------------------------
# spriteSets (int[51][][], 40 tables written; 40-50 are read by nothing): the link tables of
# LevelRenderer.loadFrameLinks. Row 0 lists the items; row r gives tag/value pairs for item
# row0[r-1]: 3 and 4 set its width and height to the sprite's size (item fields are in units of
# 2880), 6 -1 leaves it unfilled (its outline stays black), 11 picks the label font
# TextLayout.instances[0] and 12 the label Engine.texts[0]. Labels need both before they are drawn.
# Each further label item of a sprite starts one line lower (2, its y), so that all of a sprite's
# labels can be read at once.
LINE = 30 * 2880
# link: (items row, width, height) of the type it is attached to
LINKS = [
    (0, 390, 94),    # 0  type 123
    (1, 390, 90),    # 1  type 121
    (2, 46, 28),     # 2  type 117
    (2, 58, 35),     # 3  type 110
    (2, 412, 263),   # 4  type 63
    (3, 132, 50),    # 5  type 59
    (3, 100, 60),    # 6  type 60
    (3, 40, 11),     # 7  type 61
    (3, 56, 20),     # 8  type 45
    (3, 35, 35),     # 9  type 47
    (2, 464, 453),   # 10 type 71
    (1, 232, 33),    # 11 type 3
    (3, 10, 11),     # 12 type 8
    (1, 659, 92),    # 13 type 12
    (9, 99, 99),     # 14 type 13
    (9, 103, 103),   # 15 types 15 and 17
    (2, 109, 109),   # 16 type 18
    (3, 175, 95),    # 17 type 21
    (3, 188, 112),   # 18 type 22
    (2, 139, 57),    # 19 type 23
    (2, 31, 23),     # 20 type 24
    (2, 124, 48),    # 21 type 25
    (2, 124, 48),    # 22 type 26
    (2, 678, 404),   # 23 type 27
    (2, 346, 87),    # 24 type 28
    (3, 800, 340),   # 25 type 116
    (2, 215, 58),    # 26 type 86
    (2, 215, 58),    # 27 type 87
    (2, 215, 58),    # 28 type 81
    (2, 215, 58),    # 29 type 82
    (2, 189, 132),   # 30 type 77
    (2, 179, 53),    # 31 type 65
    (1, 412, 263),   # 32 type 62
    (2, 66, 69),     # 33 type 64
    (3, 41, 63),     # 34 type 52
    (3, 69, 34),     # 35 type 67
    (3, 40, 36),     # 36 type 68
    (1, 465, 372),   # 37 type 79
    (1, 465, 371),   # 38 type 85
    (18, 591, 365),  # 39 type 44
]


def link_table(items_row, width, height):
    kinds = ITEMS[items_row]
    table = [list(range(len(kinds)))]
    labels = 0
    for kind in kinds:
        row = [3, width * 2880, 4, height * 2880, 6, -1]
        if kind == 4:
            row += [2, labels * LINE, 11, 0, 12, 0]
            labels += 1
        table.append(row)
    return table


sprite_sets = [link_table(*link) for link in LINKS]

# ---------------------------------------------------------------------------------------------
# levels (short[6][]): one row per scene, read by SceneManager.parseSpriteCollection. Row[0] is
# the object count, then per object: tag 0 {0, type, 0} plain; tag 2 {2, type, x, y, z, relative,
# interact} sized; tag 3 {3, type, x, y, z, relative, anim, interact} typed. Each row holds an
# object of the needed type at every index its loader attaches a link table to, with interact 0
# because the loader attaches the table itself; the other indices the loader reaches hold the
# filler, a plain type-96 object, which has no items and no setup (its group has only the state
# flag 0x01).
FILL = [0, 96, 0]


def sized(kind):
    return [2, kind, 0, 0, 0, 0, 0]


def typed(kind):
    return [3, kind, 0, 0, 0, 0, 0, 0]


def level(*objects):
    row = [len(objects)]
    for o in objects:
        row += o
    return row


def plain(kind):
    return [0, kind, 0]


def sized_at(kind, x, y):
    return [2, kind, x, y, 0, 0, 0]


def typed_at(kind, x, y, interact=0):
    return [3, kind, x, y, 0, 0, 0, interact]


levels = [
    # 0 loadLevel0 (SM:821): #0 is the plain type-1 loader: its setup (SM:1087) stamps its start,
    # and MainCanvas.updateRooms hands every group-1 object to SlotScheduler.processTimedExpiry,
    # which asks for room 2 (setLevel turns that into the selected level) once it is due; #1
    # takes link 11 and becomes the hidden currentSprite
    level(plain(1), sized(3)),
    # 1 loadLevel1 (SM:866): #4 takes link 12; #6, #7 get bossStates seeds; setup on #0-#7
    level(FILL, FILL, FILL, FILL, sized(8), FILL, FILL, FILL),
    # 2 loadLevel2 (SM:911), entered by restart (type 49 and the menu's restart: requestState(2),
    # which resets the game): #1 link 13 (type 12 shows the best score in its label 1, or is
    # removed while the best score is 0), #2 link 14, #4 #6 #7 link 15, #9 link 16; setup on
    # #0-#9. Types 13, 15 and 17 act on a touch up on the group-11 members and then call
    # SlotScheduler.updateLevelState: 13 asks for room 5, 15 opens the type-71 panel, 17 asks for
    # room 3 (play; room 5 while SaveData.flags[1], the first play, is set). #3 is the plain
    # type-11 object they act on.
    level(FILL, sized_at(12, 70, 10), sized_at(13, 100, 150), plain(11), sized_at(15, 250, 150),
          FILL, sized_at(17, 400, 150), sized_at(17, 550, 150), FILL, typed_at(18, 650, 300)),
    # 3 loadLevel3 (SM:958), the play room, entered by play (types 30/65, requestState(3)) and
    # by retry (type 50, requestState(currentRoom)): #0 the plain type-19 game (its setup,
    # SM:1165, counts the play in saveValues[3] and starts its timers), #1 the type-20 player
    # (setup SM:1285 sets it on the ground; it falls when it leaves the ground, and when it is
    # wholly below the world FlagTracker ends the game with the type-44 score panel and the
    # restart/retry pair 49/50); #2..#7 take links 17..22: #2 and #3 are the touch controls 21
    # and 22 (a touch down and up set the player's shopStates and menuStates); setup on #0-#7
    level(plain(19), typed_at(20, 100, 0), sized_at(21, 0, 385), sized_at(22, 612, 368),
          sized_at(23, 330, 10), sized_at(24, 10, 10), typed_at(25, 200, 10), typed_at(26, 476, 10)),
    # 4 loadLevel4 (SM:1011): #0 link 23, #1 link 24; setup on #0-#3
    level(sized(27), sized(28), FILL, FILL),
    # 5 loadTitleScene (SM:2118), the first room the boot routes to, and the room that type 13
    # (and type 17 on the first play) of room 2 ask for: #0 is the type-65 play button
    # (interact 1: it takes its link 31 itself; a touch up asks for room 3); #2 link 17, #3 link
    # 18 (the controls 21 and 22, as in room 3), #4 link 21, #5 link 22; setup on #0-#5
    level(typed_at(65, 310, 200, 1), FILL, sized_at(21, 0, 385), sized_at(22, 612, 368),
          typed_at(25, 200, 10), typed_at(26, 476, 10)),
]

# ---------------------------------------------------------------------------------------------
# The string table: 161 entries (the highest index the code reads is 160), each the placeholder
# T<i>. The tile maps: one tile, 0, for each of the maps 1-5.
TEXT_COUNT = 161
MAP_IDS = (1, 2, 3, 4, 5)
MAP = [[0]]


def write(name, data):
    with open(os.path.join(HERE, name), 'wb') as f:
        f.write(data)


def main():
    write('levels.bin', pool(levels, short_row))
    write('data.bin',
          pool(tile_sets, short_row)
          + pool(object_sets, int_row)
          + pool(sprite_sets, int_table)
          + pool([], None)     # animSets: read by nothing
          + pool([], None)     # scriptSets: read by nothing
          + pool([], None))    # layoutSets: read by nothing
    write('texts.txt', ''.join('T%d\n' % i for i in range(TEXT_COUNT)).encode('utf-8'))
    for m in MAP_IDS:
        write('map%d.txt' % m, ''.join(' '.join(str(t) for t in row) + '\n' for row in MAP).encode('utf-8'))


if __name__ == '__main__':
    main()

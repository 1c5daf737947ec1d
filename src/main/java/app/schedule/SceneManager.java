/*
 * Builds the game's scenes from compact short-array records and runs each new object's one-time
 * setup. A level loader sets background, scene size and clear colour, turns its record in
 * SaveData.levels into sprite handles through parseSpriteCollection and the three spawn methods,
 * loads frame links for chosen record indexes, calls updateObject on chosen objects, and finally
 * restarts the frame clock. updateObject dispatches on each group of a sprite and may spawn,
 * position and set up child sprites, recursing into itself. Per-object values live in SaveData
 * maps keyed by sprite handle, filled by initObjectState and emptied by clearObjectState, while
 * the shared slots currentSlot, otherSlot and parentSlot act as an implicit argument context that
 * callees read. Positions and most stored values use a fixed-point scale of 2880 per unit, so
 * 57600 is 20 units. The constructor must run before any spawn method, because spawning adds
 * layers to the static screen it assigns.
 */
package app.schedule;

import app.engine.CityFactory;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TileGrid;
import app.engine.TimeUtils;
import platforms.text.Engine;

/**
 * Scene lifecycle controller -- manages level transitions and per-object state
 * lifecycle (init on enter, clear on exit).
 *
 * Each level has its own load method that sets up the scene,
 * spawns all objects of the level, and runs the per-type update.
 */
public final class SceneManager {
	/**
	 * Creates a typed sprite playing the given animation and returns its world handle. It returns
	 * -1 for an unknown id, and for -2, which is accepted but creates nothing. SaveData.otherSlot is borrowed
	 * to hold the new sprite while it is built, then restored. Callers such as
	 * updateObject keep their own value of it across this call.
	 */
	public static int spawnSprite(int spriteId, int x, int y, int depth, boolean relative, int animation, boolean hasInteraction) {
		// Saved so that nested spawning inside an update does not clobber the caller's
		// other slot.
		int savedOther = SaveData.otherSlot;
		// Clearing the slot first lets the -2 case fall through to the shared exit with -1 as its
		// result: no layer is added, result reads -1, and otherSlot gets the caller's value back.
		SaveData.otherSlot = -1;
		// Each case adds one layer built from a tile set, the kind id itself, the requested
		// animation, two fixed per-kind dimensions, the position, depth, an optional object set
		// and the relative flag. The tile-set index follows no fixed offset from the id (4 uses
		// 49, 39 uses 44, 126 uses 0), so a new kind needs its index looked up, not computed.
		switch (spriteId) {
		case -2:
			break;
		case 4:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[49], 4, animation, 556, 204, x, y, depth, null, relative));
			break;
		case 5:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[50], 5, animation, 800, 44, x, y, depth, null, relative));
			break;
		case 6:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[51], 6, animation, 370, 128, x, y, depth, null, relative));
			break;
		case 7:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[52], 7, animation, 370, 128, x, y, depth, null, relative));
			break;
		case 9:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[54], 9, animation, 123, 103, x, y, depth, null, relative));
			break;
		case 10:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[55], 10, animation, 87, 77, x, y, depth, null, relative));
			break;
		case 14:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[59], 14, animation, 121, 121, x, y, depth, null, relative));
			break;
		case 16:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[61], 16, animation, 121, 121, x, y, depth, null, relative));
			break;
		case 18:
			// Kinds built with an object set, like this one, load frame links from their own entry
			// of spriteSets when hasInteraction is true. Kinds built with null ignore
			// hasInteraction, apart from kind 56, which stores a bossStates value instead.
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[63], 18, animation, 109, 109, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				// The renderer is looked up by the handle addLayer just returned, so the layer
				// must be added before frame links can be loaded onto it.
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[16]);
			}
			break;
		case 20:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[66], 20, animation, 71, 74, x, y, depth, null, relative));
			break;
		case 25:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[71], 25, animation, 124, 48, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[21]);
			}
			break;
		case 26:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[72], 26, animation, 124, 48, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[22]);
			}
			break;
		case 29:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[76], 29, animation, 50, 50, x, y, depth, null, relative));
			break;
		case 30:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[77], 30, animation, 60, 60, x, y, depth, null, relative));
			break;
		case 39:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[44], 39, animation, 133, 92, x, y, depth, null, relative));
			break;
		case 40:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[45], 40, animation, 105, 71, x, y, depth, null, relative));
			break;
		case 41:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[46], 41, animation, 146, 107, x, y, depth, null, relative));
			break;
		case 42:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[26], 42, animation, 61, 63, x, y, depth, null, relative));
			break;
		case 43:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[27], 43, animation, 56, 117, x, y, depth, null, relative));
			break;
		case 44:
			// Kind 44 is the only kind here that uses objectSets[18]; every other kind with an
			// object set uses entry 1, 2 or 3.
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[107], 44, animation, 591, 365, x, y, depth, SaveData.objectSets[18], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[39]);
			}
			break;
		case 45:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[37], 45, animation, 56, 20, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[8]);
			}
			break;
		case 46:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[25], 46, animation, 56, 54, x, y, depth, null, relative));
			break;
		case 49:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[38], 49, animation, 96, 96, x, y, depth, null, relative));
			break;
		case 50:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[39], 50, animation, 96, 96, x, y, depth, null, relative));
			break;
		case 51:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[29], 51, animation, 613, 234, x, y, depth, null, relative));
			break;
		case 53:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[42], 53, animation, 45, 45, x, y, depth, null, relative));
			break;
		case 54:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[109], 54, animation, 40, 44, x, y, depth, null, relative));
			break;
		case 55:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[108], 55, animation, 46, 20, x, y, depth, null, relative));
			break;
		case 56:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[34], 56, animation, 58, 9, x, y, depth, null, relative));
			if (hasInteraction) {
				// The value 2880, which is 1.0 in the fixed-point scale, is keyed by the new
				// handle already held in otherSlot; it is the same value updateObject writes into
				// bossStates for group 56.
				SaveData.bossStates.put(SaveData.otherSlot, new Integer(2880));
			}
			break;
		case 57:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[35], 57, animation, 12, 21, x, y, depth, null, relative));
			break;
		case 58:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[28], 58, animation, 132, 59, x, y, depth, null, relative));
			break;
		case 62:
			// Kinds 62 and 63 share the same dimensions but differ in tile set, object set (1
			// versus 2) and frame-link entry (32 versus 4).
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[98], 62, animation, 412, 263, x, y, depth, SaveData.objectSets[1], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[32]);
			}
			break;
		case 63:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[31], 63, animation, 412, 263, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[4]);
			}
			break;
		case 64:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[99], 64, animation, 66, 69, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[33]);
			}
			break;
		case 65:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[97], 65, animation, 179, 53, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[31]);
			}
			break;
		case 66:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[105], 66, animation, 142, 126, x, y, depth, null, relative));
			break;
		case 69:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[40], 69, animation, 32, 33, x, y, depth, null, relative));
			break;
		case 71:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[43], 71, animation, 464, 453, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[10]);
			}
			break;
		case 72:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[92], 72, animation, 47, 48, x, y, depth, null, relative));
			break;
		case 73:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[93], 73, animation, 189, 132, x, y, depth, null, relative));
			break;
		case 74:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[94], 74, animation, 189, 132, x, y, depth, null, relative));
			break;
		case 75:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[95], 75, animation, 189, 132, x, y, depth, null, relative));
			break;
		case 77:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[96], 77, animation, 189, 132, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[30]);
			}
			break;
		case 79:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[103], 79, animation, 465, 372, x, y, depth, SaveData.objectSets[1], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[37]);
			}
			break;
		case 80:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[88], 80, animation, 44, 42, x, y, depth, null, relative));
			break;
		case 81:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[89], 81, animation, 215, 58, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[28]);
			}
			break;
		case 82:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[90], 82, animation, 215, 58, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[29]);
			}
			break;
		case 83:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[91], 83, animation, 90, 90, x, y, depth, null, relative));
			break;
		case 85:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[104], 85, animation, 465, 371, x, y, depth, SaveData.objectSets[1], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[38]);
			}
			break;
		case 86:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[85], 86, animation, 215, 58, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[26]);
			}
			break;
		case 87:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[86], 87, animation, 215, 58, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[27]);
			}
			break;
		case 88:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[87], 88, animation, 49, 49, x, y, depth, null, relative));
			break;
		case 92:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[21], 92, animation, 41, 18, x, y, depth, null, relative));
			break;
		case 93:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[22], 93, animation, 41, 18, x, y, depth, null, relative));
			break;
		case 94:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[24], 94, animation, 405, 18, x, y, depth, null, relative));
			break;
		case 95:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[23], 95, animation, 230, 64, x, y, depth, null, relative));
			break;
		case 97:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[11], 97, animation, 40, 343, x, y, depth, null, relative));
			break;
		case 98:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[18], 98, animation, 195, 252, x, y, depth, null, relative));
			break;
		case 99:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[12], 99, animation, 26, 22, x, y, depth, null, relative));
			break;
		case 100:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[19], 100, animation, 94, 124, x, y, depth, null, relative));
			break;
		case 101:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[17], 101, animation, 221, 31, x, y, depth, null, relative));
			break;
		case 102:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[16], 102, animation, 241, 26, x, y, depth, null, relative));
			break;
		case 103:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[14], 103, animation, 142, 102, x, y, depth, null, relative));
			break;
		case 104:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[15], 104, animation, 301, 135, x, y, depth, null, relative));
			break;
		case 105:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[7], 105, animation, 232, 67, x, y, depth, null, relative));
			break;
		case 106:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[8], 106, animation, 174, 34, x, y, depth, null, relative));
			break;
		case 107:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[80], 107, animation, 28, 28, x, y, depth, null, relative));
			break;
		case 108:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[81], 108, animation, 38, 38, x, y, depth, null, relative));
			break;
		case 109:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[82], 109, animation, 57, 57, x, y, depth, null, relative));
			break;
		case 111:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[5], 111, animation, 258, 260, x, y, depth, null, relative));
			break;
		case 112:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[6], 112, animation, 248, 131, x, y, depth, null, relative));
			break;
		case 114:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[13], 114, animation, 26, 22, x, y, depth, null, relative));
			break;
		case 115:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[10], 115, animation, 115, 54, x, y, depth, null, relative));
			break;
		case 120:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[30], 120, animation, 50, 50, x, y, depth, null, relative));
			break;
		case 122:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[2], 122, animation, 277, 63, x, y, depth, null, relative));
			break;
		case 124:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[1], 124, animation, 145, 145, x, y, depth, null, relative));
			break;
		case 125:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[106], 125, animation, 52, 52, x, y, depth, null, relative));
			break;
		case 126:
			SaveData.otherSlot = screen.addLayer(CityFactory.create(SaveData.tileSets[0], 126, animation, 391, 91, x, y, depth, null, relative));
			break;
		default:
			// This returns early without restoring otherSlot. That is harmless only because
			// otherSlot was just set to -1 and the caller's value is still in savedOther; the slot
			// is left at -1 on this path.
			return -1;
		}
		// The result is read before otherSlot is restored; swapping these two steps would return
		// the caller's handle instead of the new one. For example, with a caller slot of 12 and a
		// new layer handle of 40, this returns 40 and leaves otherSlot at 12.
		int result = SaveData.otherSlot;
		SaveData.otherSlot = savedOther;
		return result;
	}

	/**
	 * Same contract as spawnSprite, but for sprite kinds built at a fixed size with no animation.
	 * It returns -1 for unknown ids and -2.
	 */
	public static int spawnSimpleSprite(int spriteId, int x, int y, int depth, boolean relative, boolean hasInteraction) {
		// The caller's otherSlot is kept here and put back at the shared exit, so a setup handler
		// that spawns a child in the middle of a member walk still sees its own otherSlot
		// afterwards.
		int savedOther = SaveData.otherSlot;
		SaveData.otherSlot = -1;
		// Unlike spawnSprite, every kind in this switch is built with an object set, takes no
		// animation or kind id, and loads frame links when hasInteraction is true. Kinds 15 and 17
		// share the links in spriteSets[15].
		switch (spriteId) {
		case -2:
			break;
		case 3:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[48], 232, 33, x, y, depth, SaveData.objectSets[1], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[11]);
			}
			break;
		case 8:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[53], 10, 11, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[12]);
			}
			break;
		case 12:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[57], 659, 92, x, y, depth, SaveData.objectSets[1], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[13]);
			}
			break;
		case 13:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[58], 99, 99, x, y, depth, SaveData.objectSets[9], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[14]);
			}
			break;
		case 15:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[60], 103, 103, x, y, depth, SaveData.objectSets[9], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[15]);
			}
			break;
		case 17:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[62], 103, 103, x, y, depth, SaveData.objectSets[9], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[15]);
			}
			break;
		case 21:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[67], 175, 95, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[17]);
			}
			break;
		case 22:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[68], 188, 112, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[18]);
			}
			break;
		case 23:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[69], 139, 57, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[19]);
			}
			break;
		case 24:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[70], 31, 23, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[20]);
			}
			break;
		case 27:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[74], 678, 404, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[23]);
			}
			break;
		case 28:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[75], 346, 87, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[24]);
			}
			break;
		case 47:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[41], 35, 35, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[9]);
			}
			break;
		case 52:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[100], 41, 63, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[34]);
			}
			break;
		case 59:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[32], 132, 50, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[5]);
			}
			break;
		case 60:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[33], 100, 60, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[6]);
			}
			break;
		case 61:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[36], 40, 11, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				// Kind 61 is the only sized kind that also creates per-object state here: when
				// interactive, its puzzleStates entry starts at 0 before its frame links are
				// loaded.
				SaveData.puzzleStates.put(SaveData.otherSlot, new Integer(0));
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[7]);
			}
			break;
		case 67:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[101], 69, 34, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[35]);
			}
			break;
		case 68:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[102], 40, 36, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[36]);
			}
			break;
		case 110:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[20], 58, 35, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[3]);
			}
			break;
		case 116:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[83], 800, 340, x, y, depth, SaveData.objectSets[3], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[25]);
			}
			break;
		case 117:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[9], 46, 28, x, y, depth, SaveData.objectSets[2], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[2]);
			}
			break;
		case 121:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[4], 390, 90, x, y, depth, SaveData.objectSets[1], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[1]);
			}
			break;
		case 123:
			SaveData.otherSlot = screen.addLayer(CityFactory.createSized(SaveData.tileSets[3], 390, 94, x, y, depth, SaveData.objectSets[0], relative));
			if (hasInteraction) {
				screen.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[0]);
			}
			break;
		default:
			// Early return for unknown ids; otherSlot is left at -1, as in spawnSprite.
			return -1;
		}
		// Same read-then-restore order as spawnSprite: the returned value is the new layer's
		// handle, while otherSlot goes back to the caller's value.
		int result = SaveData.otherSlot;
		SaveData.otherSlot = savedOther;
		return result;
	}

	/**
	 * Creates the per-object map entries for one group of an object, keyed by its handle. Values
	 * are either Integers in the fixed-point scale or new IdTables tied to the world, and one map
	 * can hold different types for different groups (puzzleStates is an Integer for group 1 but an
	 * IdTable for group 63), so readers must cast to the type their group stores. Groups without a
	 * case create nothing, and each group's entries are exactly those clearObjectState removes for
	 * it.
	 */
	public static final void initObjectState(short groupId, int spriteRef) {
		// currentSlot is pointed at the object while IdTable constructors run, then restored, so code
		// that reads the current object sees this one.
		int savedCurrent = SaveData.currentSlot;
		SaveData.currentSlot = spriteRef;

		switch (groupId) {
		case 1:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 10:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			break;

		case 11:
			// Group 11 starts bossStates at 2880 (1.0) instead of 0, the same start that groups 44
			// and 64 use.
			SaveData.bossStates.put(spriteRef, new Integer(2880));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 19:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			SaveData.cameraStates.put(spriteRef, new Integer(0));
			// In units, group 19 starts eventStates at 25 (72000 / 2880), itemStates at 10 (28800
			// / 2880) and trackStates at 1.
			SaveData.eventStates.put(spriteRef, new Integer(72000));
			SaveData.itemStates.put(spriteRef, new Integer(28800));
			SaveData.trackStates.put(spriteRef, new Integer(2880));
			break;

		case 20:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			// Group 20 starts cameraStates at 370 units (1065600 / 2880) and eventStates at 320
			// units (921600 / 2880).
			SaveData.cameraStates.put(spriteRef, new Integer(1065600));
			SaveData.eventStates.put(spriteRef, new Integer(921600));
			SaveData.itemStates.put(spriteRef, new Integer(2880));
			// For group 20, cardStates holds an IdTable, while group 120 stores an Integer of
			// -2880 in the same map.
			SaveData.cardStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.enemyStates.put(spriteRef, new Integer(0));
			SaveData.aiStates.put(spriteRef, new Integer(0));
			SaveData.shopStates.put(spriteRef, new Integer(0));
			SaveData.menuStates.put(spriteRef, new Integer(0));
			break;

		case 29:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			break;

		case 31:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			SaveData.cameraStates.put(spriteRef, new Integer(0));
			SaveData.eventStates.put(spriteRef, new Integer(0));
			break;

		case 33:
			SaveData.puzzleStates.put(spriteRef, new Integer(2880));
			break;

		case 34:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			break;

		case 44:
			SaveData.bossStates.put(spriteRef, new Integer(2880));
			break;

		case 51:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 53:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			break;

		case 62:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(2880));
			SaveData.cameraStates.put(spriteRef, new Integer(0));
			break;

		case 63:
			// Group 63 keeps two IdTables. updateObject's group-63 setup casts these entries to
			// IdTable and adds one child to each, so they must exist before that setup runs.
			SaveData.puzzleStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.eventStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.itemStates.put(spriteRef, new Integer(2880));
			break;

		case 64:
			SaveData.bossStates.put(spriteRef, new Integer(2880));
			break;

		case 66:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			SaveData.cameraStates.put(spriteRef, new Integer(2880));
			// 90432 is 31.4 units: 31 × 2880 = 89280, and the remaining 1152 is 0.4 × 2880.
			SaveData.eventStates.put(spriteRef, new Integer(90432));
			SaveData.itemStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			break;

		case 70:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 78:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 79:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			// Group 79's cameraStates and itemStates tables later receive the two bottom-corner
			// children that its updateObject setup builds.
			SaveData.cameraStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.itemStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			break;

		case 84:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 85:
			SaveData.puzzleStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.eventStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			break;

		case 89:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			break;

		case 94:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 96:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 105:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			break;

		case 116:
			SaveData.puzzleStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			break;

		case 119:
			// Group 119 is the only group that creates a levelStates entry here; updateObject's
			// group-120 setup also writes levelStates for its own object.
			SaveData.levelStates.put(spriteRef, new Integer(0));
			break;

		case 120:
			// Group 120 starts bossStates, cameraStates, cardStates and bonusStates at -1.0
			// (-2880), puzzleStates at +1.0, and creates IdTables in itemStates, aiStates and
			// tutorialStates. updateObject's group-120 setup expects itemStates to be an IdTable
			// for every group-120 member.
			SaveData.bossStates.put(spriteRef, new Integer(-2880));
			SaveData.puzzleStates.put(spriteRef, new Integer(2880));
			SaveData.cameraStates.put(spriteRef, new Integer(-2880));
			SaveData.itemStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.trackStates.put(spriteRef, new Integer(0));
			SaveData.cardStates.put(spriteRef, new Integer(-2880));
			SaveData.aiStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.shopStates.put(spriteRef, new Integer(0));
			SaveData.menuStates.put(spriteRef, new Integer(0));
			SaveData.tutorialStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			SaveData.bonusStates.put(spriteRef, new Integer(-2880));
			break;

		case 123:
			SaveData.bossStates.put(spriteRef, new Integer(0));
			SaveData.puzzleStates.put(spriteRef, new Integer(0));
			break;

		case 124:
			SaveData.puzzleStates.put(spriteRef, new IdTable(MainCanvas.instance.world));
			break;

		default:
			break;
		}

		// Only currentSlot is borrowed; otherSlot and the other shared slots are not touched by
		// this method.
		SaveData.currentSlot = savedCurrent;
	}

	/**
	 * Removes exactly the map entries that initObjectState created for the same group, so calling
	 * the two in pairs leaves none of those entries behind; cases are batched by the set of maps
	 * they use. Groups with no case, and entries that setup code adds to other maps (such as
	 * levelStates for a group-120 object), are left alone.
	 */
	public static final void clearObjectState(short groupId, int spriteRef) {
		switch (groupId) {
		case 10:
		case 29:
		case 34:
		case 44:
		case 53:
		case 64:
		case 89:
		case 105:
			SaveData.bossStates.remove(spriteRef);
			break;

		case 1:
		case 11:
		case 51:
		case 70:
		case 78:
		case 84:
		case 94:
		case 96:
		case 123:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			break;

		case 33:
		case 116:
		case 124:
			SaveData.puzzleStates.remove(spriteRef);
			break;

		case 62:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			break;

		case 31:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			SaveData.eventStates.remove(spriteRef);
			break;

		case 66:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			SaveData.eventStates.remove(spriteRef);
			SaveData.itemStates.remove(spriteRef);
			break;

		case 19:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			SaveData.eventStates.remove(spriteRef);
			SaveData.itemStates.remove(spriteRef);
			SaveData.trackStates.remove(spriteRef);
			break;

		case 63:
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.eventStates.remove(spriteRef);
			SaveData.itemStates.remove(spriteRef);
			break;

		case 79:
			SaveData.bossStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			SaveData.itemStates.remove(spriteRef);
			break;

		case 85:
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.eventStates.remove(spriteRef);
			break;

		case 119:
			SaveData.levelStates.remove(spriteRef);
			break;

		case 20:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			SaveData.eventStates.remove(spriteRef);
			SaveData.itemStates.remove(spriteRef);
			SaveData.cardStates.remove(spriteRef);
			SaveData.enemyStates.remove(spriteRef);
			SaveData.aiStates.remove(spriteRef);
			SaveData.shopStates.remove(spriteRef);
			SaveData.menuStates.remove(spriteRef);
			break;

		case 120:
			SaveData.bossStates.remove(spriteRef);
			SaveData.puzzleStates.remove(spriteRef);
			SaveData.cameraStates.remove(spriteRef);
			SaveData.itemStates.remove(spriteRef);
			SaveData.trackStates.remove(spriteRef);
			SaveData.cardStates.remove(spriteRef);
			SaveData.aiStates.remove(spriteRef);
			SaveData.shopStates.remove(spriteRef);
			SaveData.menuStates.remove(spriteRef);
			SaveData.tutorialStates.remove(spriteRef);
			SaveData.bonusStates.remove(spriteRef);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the first scene: an 800 by 800 area cleared to opaque black, with no background grid
	 * set, unlike the other loaders. The loop index is the object's position in the level record,
	 * not its kind, so reordering the record changes which object each case touches.
	 */
	public static final void loadLevel0() {
		SpriteManager world = MainCanvas.instance.world;
		ScriptApi.setSceneSize(800, 800);
		ScriptApi.setClearColor(0xff000000);
		ScriptApi.resetSpriteViewX(world);
		ScriptApi.resetSpriteViewY(world);

		// Spawn initial objects
		final int[] objects = parseSpriteCollection(SaveData.levels[0]);

		// Attach handlers to the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			// currentSlot and otherSlot are set to the object so handler code sees it as current.
			SaveData.currentSlot = objects[i];
			// otherSlot is set as well as currentSlot because the frame-link call looks the
			// renderer up through otherSlot. The loader never restores these slots, so after it
			// returns both point at the last object in the record.
			SaveData.otherSlot = objects[i];
			// Frame links for all objects are loaded in this first loop, before any updateObject
			// call, so setup code in the second loop can rely on every object's links being
			// present.
			switch (i) {
			case 1:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[11]);
				break;
			default:
				break;
			}
		}

		// Run the per-type update for the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 0:
				// Only record indexes 0 and 1 are set up; any later objects stay as spawned.
				updateObject(SaveData.otherSlot);
				break;
			case 1:
				// updateObject restores currentSlot and otherSlot on return, so the next step
				// still finds object 1 in currentSlot.
				updateObject(SaveData.otherSlot);
				// After setup, object 1 is hidden and left as currentSprite.
				ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), false);
				break;
			default:
				break;
			}
		}

		// The frame clock restarts only after every object has been spawned and set up.
		MainCanvas.instance.restartFrameClock();
	}

	/**
	 * Same shape as loadLevel0, with background grid 1 and a white clear colour; the first loop
	 * also seeds bossStates for record indexes 6 and 7, and the second loop sets up indexes 0
	 * through 7.
	 */
	public static final void loadLevel1() {
		SpriteManager world = MainCanvas.instance.world;
		world.setBackground(TileGrid.create(1));
		ScriptApi.setSceneSize(800, 800);
		ScriptApi.setClearColor(0xffffffff);
		ScriptApi.resetSpriteViewX(world);
		ScriptApi.resetSpriteViewY(world);

		// Spawn initial objects
		final int[] objects = parseSpriteCollection(SaveData.levels[1]);

		// Attach handlers and initial values to the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 4:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[12]);
				break;
			case 6:
				// Written in the first loop so the values are present before any setup in the
				// second loop reads bossStates, as group 10's timer does. In units, 2880000 is
				// 1000 and the next value, 3744000, is 1300.
				SaveData.bossStates.put(SaveData.otherSlot, new Integer(2880000));
				break;
			case 7:
				SaveData.bossStates.put(SaveData.otherSlot, new Integer(3744000));
				break;
			default:
				break;
			}
		}

		// Run the per-type update for the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			// The i >= 0 half always holds; the upper bound means objects at index 8 and beyond
			// are spawned but never set up. For a record of 10 objects, indexes 8 and 9 skip
			// updateObject.
			if (i >= 0 && i <= 7) {
				updateObject(SaveData.otherSlot);
			}
		}

		MainCanvas.instance.restartFrameClock();
	}

	/**
	 * Loads scene 2: background grid 2, an 800 by 480 area, white. Record indexes 4, 6 and 7 share
	 * frame links from spriteSets[15], and indexes 0 through 9 are set up.
	 */
	public static final void loadLevel2() {
		SpriteManager world = MainCanvas.instance.world;
		world.setBackground(TileGrid.create(2));
		ScriptApi.setSceneSize(800, 480);
		ScriptApi.setClearColor(0xffffffff);
		ScriptApi.resetSpriteViewX(world);
		ScriptApi.resetSpriteViewY(world);

		// Spawn initial objects
		final int[] objects = parseSpriteCollection(SaveData.levels[2]);

		// Attach handlers to the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 1:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[13]);
				break;
			case 2:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[14]);
				break;
			case 4:
			case 6:
			case 7:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[15]);
				break;
			case 9:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[16]);
				break;
			default:
				break;
			}
		}

		// Run the per-type update for the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			if (i >= 0 && i <= 9) {
				updateObject(SaveData.otherSlot);
			}
		}

		MainCanvas.instance.restartFrameClock();
	}

	/**
	 * Loads scene 3 like scene 2 but with background grid 3; indexes 2 to 7 get frame links from
	 * spriteSets 17 through 22 in order, and indexes 0 through 7 are set up.
	 */
	public static final void loadLevel3() {
		SpriteManager world = MainCanvas.instance.world;
		world.setBackground(TileGrid.create(3));
		ScriptApi.setSceneSize(800, 480);
		ScriptApi.setClearColor(0xffffffff);
		ScriptApi.resetSpriteViewX(world);
		ScriptApi.resetSpriteViewY(world);

		// Spawn initial objects
		final int[] objects = parseSpriteCollection(SaveData.levels[3]);

		// Attach handlers to the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 2:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[17]);
				break;
			case 3:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[18]);
				break;
			case 4:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[19]);
				break;
			case 5:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[20]);
				break;
			case 6:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[21]);
				break;
			case 7:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[22]);
				break;
			default:
				break;
			}
		}

		// Run the per-type update for the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			if (i >= 0 && i <= 7) {
				updateObject(SaveData.otherSlot);
			}
		}

		// The command goes out after every object has been set up, so it acts on the finished
		// scene; loadTitleScene ends with the same command.
		ScriptApi.sendCommand(6, Integer.MAX_VALUE, 1, true);
		MainCanvas.instance.restartFrameClock();
	}

	/**
	 * Loads scene 4 with background grid 4 and a larger 1000 by 600 area. Only indexes 0 and 1 get
	 * frame links (spriteSets 23 and 24), and only indexes 0 to 3 are set up.
	 */
	public static final void loadLevel4() {
		SpriteManager world = MainCanvas.instance.world;
		world.setBackground(TileGrid.create(4));
		ScriptApi.setSceneSize(1000, 600);
		ScriptApi.setClearColor(0xffffffff);
		ScriptApi.resetSpriteViewX(world);
		ScriptApi.resetSpriteViewY(world);

		// Spawn initial objects
		final int[] objects = parseSpriteCollection(SaveData.levels[4]);

		// Attach handlers to the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 0:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[23]);
				break;
			case 1:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[24]);
				break;
			default:
				break;
			}
		}

		// Run the per-type update for the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				updateObject(SaveData.otherSlot);
				break;
			default:
				break;
			}
		}

		MainCanvas.instance.restartFrameClock();
	}

	/**
	 * Runs the one-time setup for each group of an object. Groups are visited from last to first,
	 * and only groups whose flag has bit 4 set are processed. The method saves currentSlot, otherSlot
	 * and currentGroup and restores them at the end, so it may be called recursively for objects
	 * spawned during setup.
	 */
	public static final void updateObject(int spriteRef) {
		SpriteManager world = MainCanvas.instance.world;

		// The three slots are captured on entry and written back at the very end, so every
		// recursive call, such as a child set up in the middle of a group, leaves them as its
		// caller had them. currentSprite and parentSlot are not part of this restore; cases that
		// change parentSlot put it back themselves.
		final int entryCurrent = SaveData.currentSlot;
		final int entryOther = SaveData.otherSlot;
		final IntList entryGroup = SaveData.currentGroup;

		// dirtyMarked makes markDirty run once per call, at the end of the first group's turn,
		// whether or not that group has setup code. A sprite with no groups never enters the loop
		// and is never marked.
		int dirtyMarked = 0;
		SaveData.currentSlot = spriteRef;
		// The sprite is fetched once for the whole call; spriteRef must be a handle returned by a
		// spawn, not the -1 the spawn methods return for unknown ids.
		CityFactory sprite = world.getSprite(spriteRef);

		// Groups run from the last entry to the first, and the order matters: for a sprite listing
		// groups 1 and 11, group 11 runs first and zeroes ArrayLoader.helperSpawn, so the group-1
		// setup of the same sprite skips its helper spawn.
		for (int g = sprite.groups.length - 1; g >= 0; --g) {

			// groupId indexes SpriteManager.groupFlags directly, so every group id a sprite
			// carries must be within that array.
			short groupId = sprite.groups[g];

			// Bit 4 in groupFlags marks groups that have setup code; other groups are skipped
			// without touching currentSprite.
			if ((SpriteManager.groupFlags[groupId] & 4) != 0) {
				// Each case acts on currentSprite, so it is reset to this sprite before each group.
				// Inner cases reassign it when they touch other sprites.
				SaveData.currentSprite = sprite;
				switch (groupId) {
				case 1: {
						// Group 1 places types 95 and 94 for this object, then stamps puzzleStates
						// with the stage's tick count, replacing the 0 from initObjectState.
						SlotScheduler.placeTypes95And94(SaveData.currentSlot);
						SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(TimeUtils.stageTicks(MainCanvas.instance)));
						// helperSpawn acts as an on/off switch: any non-zero value enables the
						// helper, and group 11's setup turns it off.
						if (ArrayLoader.helperSpawn != 0L) {
							// Creates a helper object of type 96 and makes it current while a
							// random choice picks which scheduler runs on it. parentSlot holds the
							// parent handle during that window.
							final int spawned = spawnPlainSprite(96);
							final int savedCurrent = SaveData.currentSlot;
							int savedParent = SaveData.parentSlot;
							// This object becomes parentSlot and the helper becomes currentSlot,
							// so the scheduler call sees the helper as current and can reach this
							// object as parent; both slots are put back right after.
							SaveData.parentSlot = SaveData.currentSlot;
							SaveData.currentSlot = spawned;
							// rollTicks(2880) followed by roll > 0 is a branch on the random draw. In
							// the fixed-point scale that draw is either 0 or a positive value.
							TimeUtils.rollTicks(2880L);
							long roll = TimeUtils.rolledTicks();
							if (roll > 0L) {
								// Either path receives the helper's handle, not the parent's: a
								// positive draw goes to refreshTwilight, a zero draw to
								// scheduleDaily.
								SlotScheduler.refreshTwilight(SaveData.currentSlot);
							} else {
								SlotScheduler.scheduleDaily(SaveData.currentSlot);
							}
							SaveData.currentSlot = savedCurrent;
							SaveData.parentSlot = savedParent;
						}
					}
					break;
				case 8: {
						// Group 8 deactivates the actor and removes groups 9 and 4 from this
						// object, then fetches the sprite again from the world before reading the
						// serial it passes with timer 16.
						ScriptApi.setActorActive(SaveData.currentSprite, false);
						SlotScheduler.removeGroups9And4(SaveData.currentSlot);
						SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
						ScriptApi.addTimerEvent(16, SaveData.currentSlot, SaveData.currentSprite.serial, 5000, true);
					}
					break;
				case 10: {
						// Timer 17's value comes from this object's bossStates, rounded by
						// roundTicks. The entry must hold an Integer: initObjectState puts 0 for
						// group 10, and loadLevel1 writes 2880000 for its record index 6.
						ScriptApi.addTimerEvent(17, SaveData.currentSlot, SaveData.currentSprite.serial, ScaleUtils.roundTicks(((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue()), false);
					}
					break;
				case 11: {
						// Resetting helperSpawn here disables the helper spawn in group 1's setup
						// for any later group-1 object.
						ArrayLoader.helperSpawn = 0;
						// Visit every member of group 38
						IntList members = SpriteManager.entryLists[38];
						// Each walk over a group's entry list raises groupUseCounts for that group
						// first and lowers it after, clamping at zero; entries of -1 are empty
						// places and are skipped. The same bracket is used for every member walk
						// below.
						SpriteManager.groupUseCounts[38]++;
						for (int idx = 0; idx < members.size; idx++) {
							if (members.items[idx] != -1) {
								// otherSlot is left on the last member visited; the final restore
								// of updateObject returns it to the caller's value.
								SlotScheduler.markBase(SaveData.otherSlot = members.items[idx]);
							}
						}
						SpriteManager.groupUseCounts[38]--;
						if (SpriteManager.groupUseCounts[38] < 0) SpriteManager.groupUseCounts[38] = 0;
					}
					break;
				case 12: {
						// Group 12 removes its own sprite when saveValues[0] is zero; the break
						// leaves the switch, so no label is set on the removed sprite.
						if (SaveData.saveValues[0] == 0L) {
							ScriptApi.removeSprite(world, SaveData.currentSlot);
							break;
						}
						// Otherwise label 1 shows saveValues[0] rounded by roundTicks; group 44's
						// setup is what raises saveValues[0].
						world.getRenderer(SaveData.currentSlot).setLabel(1, Integer.toString(ScaleUtils.roundTicks(SaveData.saveValues[0])));
					}
					break;
				case 13: {
						// Groups 13, 15 and 17 set item colour 5 from objectSets[17]; several
						// later groups do the same with item 6.
						world.getRenderer(SaveData.currentSlot).setItemColor(5, SaveData.objectSets[17]);
					}
					break;
				case 15: {
						world.getRenderer(SaveData.currentSlot).setItemColor(5, SaveData.objectSets[17]);
					}
					break;
				case 17: {
						world.getRenderer(SaveData.currentSlot).setItemColor(5, SaveData.objectSets[17]);
					}
					break;
				case 19: {
						// Group 19 resets counters and places three type-51 objects, measures two
						// probe sprites, advances a run counter, and then either spawns a special
						// object or starts the normal schedule.
						SlotScheduler.resetCounters(SaveData.currentSlot);
						SlotScheduler.placeThreeType51s(SaveData.currentSlot);
						// A type-46 probe is spawned at the view offset, set up, measured and
						// removed, so counters[5] holds its height after setup; the type-43 probe
						// below fills counters[6] the same way. Neither probe stays in the scene.
						int probe46 = spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
						int savedCurrent = SaveData.currentSlot;
						int savedParent = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = probe46;
						updateObject(probe46);
						// The height is read through currentSlot, which still holds the probe
						// here; the probe is removed before the slots go back.
						SaveData.counters[5] = TimeUtils.spriteHeight(world, SaveData.currentSlot);
						ScriptApi.removeSprite(world, SaveData.currentSlot);
						SaveData.currentSlot = savedCurrent;
						SaveData.parentSlot = savedParent;
						int probe43 = spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
						int savedCurrent2 = SaveData.currentSlot;
						int savedParent2 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = probe43;
						updateObject(probe43);
						SaveData.counters[6] = TimeUtils.spriteHeight(world, SaveData.currentSlot);
						ScriptApi.removeSprite(world, SaveData.currentSlot);
						SaveData.currentSlot = savedCurrent2;
						SaveData.parentSlot = savedParent2;
						// Each run adds 1.0 (2880) to saveValues[3]. With saveValues[1] zero, the
						// object-79 branch fires whenever the count is a multiple of 6 units
						// (17280); otherwise, with saveValues[2] zero, the object-85 branch fires
						// on multiples of 7 units (20160). At 42 units (120960) both divide evenly
						// and only the first branch runs.
						SaveData.saveValues[3] = SaveData.saveValues[3] + 2880;
						if (SaveData.saveValues[1] == 0 && SaveData.saveValues[3] > 0L && SaveData.saveValues[3] % 17280L == 0L) {
							// Built inline instead of through spawnSprite so the handler is
							// attached and updateObject runs with this object current. The
							// arguments match spawnSprite case 79 with animation 7.
							int child79 = world.addLayer(CityFactory.create(SaveData.tileSets[103], 79, 7, 465, 372, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[1], false));
							int savedCurrent3 = SaveData.currentSlot;
							int savedParent3 = SaveData.parentSlot;
							int savedOther = SaveData.otherSlot;
							SaveData.parentSlot = SaveData.currentSlot;
							SaveData.currentSlot = child79;
							SaveData.otherSlot = child79;
							// Frame links are loaded before updateObject, so the child's setup
							// runs with its links in place and with this object in parentSlot.
							world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[37]);
							updateObject(child79);
							SaveData.currentSlot = savedCurrent3;
							SaveData.parentSlot = savedParent3;
							SaveData.otherSlot = savedOther;
							{
								IntList members = SpriteManager.entryLists[20];
								SpriteManager.groupUseCounts[20]++;
								for (int idx = 0; idx < members.size; idx++) {
									if (members.items[idx] != -1) {
										SaveData.otherSlot = members.items[idx];
										SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
										// After a special spawn, every group-20 member has
										// animation 8 stopped and every group-51 member has its
										// transform reset.
										ScriptApi.stopAnimation(world, SaveData.currentSprite, 8);
									}
								}
								SpriteManager.groupUseCounts[20]--;
								if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0;
							}
							{
								IntList members = SpriteManager.entryLists[51];
								SpriteManager.groupUseCounts[51]++;
								for (int idx = 0; idx < members.size; idx++) {
									if (members.items[idx] != -1) {
										SlotScheduler.resetTransform(SaveData.otherSlot = members.items[idx]);
									}
								}
								SpriteManager.groupUseCounts[51]--;
								if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0;
							}
						}
						else if (SaveData.saveValues[2] == 0 && SaveData.saveValues[3] > 0L && SaveData.saveValues[3] % 20160L == 0L) {
							// The object-85 branch matches spawnSprite's kind 85 with animation 7
							// and frame links from spriteSets[38], and ends with the same two
							// member walks.
							int child85 = world.addLayer(CityFactory.create(SaveData.tileSets[104], 85, 7, 465, 371, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[1], false));
							int savedCurrent3 = SaveData.currentSlot;
							int savedParent3 = SaveData.parentSlot;
							int savedOther = SaveData.otherSlot;
							SaveData.parentSlot = SaveData.currentSlot;
							SaveData.currentSlot = child85;
							SaveData.otherSlot = child85;
							world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[38]);
							updateObject(child85);
							SaveData.currentSlot = savedCurrent3;
							SaveData.parentSlot = savedParent3;
							SaveData.otherSlot = savedOther;
							{
								IntList members = SpriteManager.entryLists[20];
								SpriteManager.groupUseCounts[20]++;
								for (int idx = 0; idx < members.size; idx++) {
									if (members.items[idx] != -1) {
										SaveData.otherSlot = members.items[idx];
										SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
										ScriptApi.stopAnimation(world, SaveData.currentSprite, 8);
									}
								}
								SpriteManager.groupUseCounts[20]--;
								if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0;
							}
							{
								IntList members = SpriteManager.entryLists[51];
								SpriteManager.groupUseCounts[51]++;
								for (int idx = 0; idx < members.size; idx++) {
									if (members.items[idx] != -1) {
										SlotScheduler.resetTransform(SaveData.otherSlot = members.items[idx]);
									}
								}
								SpriteManager.groupUseCounts[51]--;
								if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0;
							}
						}
						else SlotScheduler.initSchedule(SaveData.currentSlot);
					}
					break;
				case 20: {
						// Group 20 sets depth 288000 (100 units) and sets y so that y plus the
						// sprite's height equals 1215360 (422 units).
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 288000, false);
						ScriptApi.setActorY(SaveData.currentSprite, (int) (1215360L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
						// Child 52 is set up before it is positioned, so the placement below
						// overrides any position its own setup chose.
						int child52 = spawnSimpleSprite(52, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
						int savedCurrent4 = SaveData.currentSlot;
						int savedParent4 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child52;
						updateObject(child52);
						// Positions the child at the parent's x + 16 units and y + 11 units
						// (46080/2880 and 31680/2880). The parent is reached through parentSlot
						// while the child is current.
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 46080L),
								(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 31680L));
						SaveData.currentSlot = savedCurrent4;
						SaveData.parentSlot = savedParent4;

						int child67 = spawnSimpleSprite(67, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
						int savedCurrent5 = SaveData.currentSlot;
						int savedParent5 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child67;
						// Children 67 and 68 are each set up first and then deactivated, so they
						// exist in the scene but are inactive once group 20's setup ends.
						updateObject(child67);
						SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
						ScriptApi.setActorActive(SaveData.currentSprite, false);
						SaveData.currentSlot = savedCurrent5;
						SaveData.parentSlot = savedParent5;

						int child68 = spawnSimpleSprite(68, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
						int savedCurrent6 = SaveData.currentSlot;
						int savedParent6 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child68;
						updateObject(child68);
						SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
						ScriptApi.setActorActive(SaveData.currentSprite, false);
						SaveData.currentSlot = savedCurrent6;
						SaveData.parentSlot = savedParent6;
					}
					break;
				case 21: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 22: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 31: {
						// Group 31 resets the counters with stopping, lays out three slots and
						// zeroes horizontal velocity for every group-51 member before measuring
						// the same two probes as group 19.
						SlotScheduler.resetCountersStopped(SaveData.currentSlot);
						SlotScheduler.layoutThreeSlots(SaveData.currentSlot);
						{
							IntList members = SpriteManager.entryLists[51];
							SpriteManager.groupUseCounts[51]++;
							for (int idx = 0; idx < members.size; idx++) {
								if (members.items[idx] != -1) {
									SaveData.otherSlot = members.items[idx];
									ScriptApi.setActorVelocityX(SaveData.currentSprite = world.getSprite(SaveData.otherSlot), 0);
								}
							}
							SpriteManager.groupUseCounts[51]--;
							if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0;
						}
						int probe46 = spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
						int savedCurrent7 = SaveData.currentSlot;
						int savedParent7 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = probe46;
						updateObject(probe46);
						SaveData.counters[5] = TimeUtils.spriteHeight(world, SaveData.currentSlot);
						ScriptApi.removeSprite(world, SaveData.currentSlot);
						SaveData.currentSlot = savedCurrent7;
						SaveData.parentSlot = savedParent7;

						int probe43 = spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
						int savedCurrent8 = SaveData.currentSlot;
						int savedParent8 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = probe43;
						updateObject(probe43);
						SaveData.counters[6] = TimeUtils.spriteHeight(world, SaveData.currentSlot);
						ScriptApi.removeSprite(world, SaveData.currentSlot);
						SaveData.currentSlot = savedCurrent8;
						SaveData.parentSlot = savedParent8;

						// Child 65 is built inline with animation 2 and frame links from
						// spriteSets[31], placed 10 units (28800) right of and below the view
						// offset, and is not passed to updateObject.
						int child65 = world.addLayer(CityFactory.create(SaveData.tileSets[97], 65, 2, 179, 53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
						int savedCurrent9 = SaveData.currentSlot;
						int savedParent9 = SaveData.parentSlot;
						int savedOther = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child65;
						SaveData.otherSlot = child65;
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[31]);
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.viewX() + 28800L),
								(int) (TimeUtils.viewY() + 28800L));
						SaveData.currentSlot = savedCurrent9;
						SaveData.parentSlot = savedParent9;
						SaveData.otherSlot = savedOther;
						{
							IntList members = SpriteManager.entryLists[20];
							SpriteManager.groupUseCounts[20]++;
							for (int idx = 0; idx < members.size; idx++) {
								if (members.items[idx] != -1) {
									SaveData.otherSlot = members.items[idx];
									// Each group-20 member's itemStates is set to 0, replacing the
									// 2880 start from initObjectState.
									SaveData.itemStates.put(SaveData.otherSlot, new Integer(0));
								}
							}
							SpriteManager.groupUseCounts[20]--;
							if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0;
						}
						// Child 62 is built with animation 25 and frame links from spriteSets[32]
						// and, unlike child 65, is set up through updateObject while this object
						// is its parent.
						int child62 = world.addLayer(CityFactory.create(SaveData.tileSets[98], 62, 25, 412, 263, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[1], false));
						int savedCurrent10 = SaveData.currentSlot;
						int savedParent10 = SaveData.parentSlot;
						int savedOther2 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child62;
						SaveData.otherSlot = child62;
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[32]);
						updateObject(child62);
						SaveData.currentSlot = savedCurrent10;
						SaveData.parentSlot = savedParent10;
						SaveData.otherSlot = savedOther2;
						{
							IntList members = SpriteManager.entryLists[20];
							SpriteManager.groupUseCounts[20]++;
							for (int idx = 0; idx < members.size; idx++) {
								if (members.items[idx] != -1) {
									SaveData.otherSlot = members.items[idx];
									SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
									ScriptApi.stopAnimation(world, SaveData.currentSprite, 8);
								}
							}
							SpriteManager.groupUseCounts[20]--;
							if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0;
						}
						int savedCurrent11 = SaveData.currentSlot;
						TimeUtils.rollTicks(11520L);
						// Stores a random value below 4.0 (11520 / 2880) in this object's
						// bossStates slot. savedCurrent11 is taken first so the key is this object.
						SaveData.bossStates.put(savedCurrent11, new Integer(TimeUtils.rolledTicks()));
						// counters[7] is reset to 0 as the last step of group 31's setup.
						SaveData.counters[7] = 0;
					}
					break;
				case 32: {
						// The horizontal speed is offset by minus counters[0], the scroll speed, so the
						// sprite keeps its own speed relative to the scrolling world.
						ScriptApi.setActorVelocityX(SaveData.currentSprite, TimeUtils.spriteVelocityX(world, SaveData.currentSlot) + (int) (0L - SaveData.counters[0]));
					}
					break;
				case 33: {
						// Group 33 only sets depth to 28800 (10 units).
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 28800, false);
					}
					break;
				case 39: {
						// Groups 39, 40 and 41 run the same code: depth 0, then one random draw,
						// and on a positive draw the actor is rotated by 2. Each object draws
						// separately, so objects of the same group can end up differently rotated.
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 0, false);
						TimeUtils.rollTicks(2880L);
						long roll = TimeUtils.rolledTicks();
						if (roll > 0L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.rotateActor(SaveData.currentSprite, 2);
						}
					}
					break;
				case 40: {
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 0, false);
						TimeUtils.rollTicks(2880L);
						long roll = TimeUtils.rolledTicks();
						if (roll > 0L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.rotateActor(SaveData.currentSprite, 2);
						}
					}
					break;
				case 41: {
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 0, false);
						TimeUtils.rollTicks(2880L);
						long roll = TimeUtils.rolledTicks();
						if (roll > 0L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.rotateActor(SaveData.currentSprite, 2);
						}
					}
					break;
				case 43: {
						// The handle and serial are captured before the random draw; the draw
						// between 288000 and 576000 (100 to 200 units) is rounded by roundTicks to
						// give timer 9's value.
						int ref = SaveData.currentSlot;
						int serial = SaveData.currentSprite.serial;
						TimeUtils.rollTicks(288000L, 576000L);
						ScriptApi.addTimerEvent(9, ref, serial, ScaleUtils.roundTicks(TimeUtils.rolledTicks()), true);
					}
					break;
				case 44: {
						world.getRenderer(SaveData.currentSlot).setLabel(1,
								Integer.toString(ScaleUtils.roundTicks(SaveData.counters[8])));
						// saveValues[0] keeps the highest counters[8] seen. With counters[8] at
						// 14400 and saveValues[0] at 8640, saveValues[0] becomes 14400 and labels
						// 1 and 4 both show roundTicks(14400). Group 12's setup reads the same
						// value.
						if (SaveData.counters[8] > SaveData.saveValues[0]) {
							SaveData.saveValues[0] = SaveData.counters[8];
						}
						world.getRenderer(SaveData.currentSlot).setLabel(4,
								Integer.toString(ScaleUtils.roundTicks(SaveData.saveValues[0])));
					}
					break;
				case 45: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 47: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 51: {
						// Group 51 sets depth -144000 (-50 units) before the slot slides left.
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, -144000, false);
						SlotScheduler.slideSlotLeft(SaveData.currentSlot);
					}
					break;
				case 52: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 55: {
						// Group 55 sets velocity to -100 units in x and -200 units in y.
						ScriptApi.setActorVelocity(SaveData.currentSprite, -288000, -576000);
					}
					break;
				case 56: {
						// Group 56 plays animation 23 and resets bossStates to 1.0, matching
						// spawnSprite's kind 56.
						ScriptApi.playAnimation(world, SaveData.currentSprite, 23, true);
						SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
					}
					break;
				case 57: {
						// When counters[10] is exactly 1.0 (2880), timer 10 gets the fixed value
						// 10; any other value gives a random draw between 576000 and 864000 (200
						// to 300 units), rounded by roundTicks.
						if (SaveData.counters[10] == 2880) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.addTimerEvent(10, SaveData.currentSlot, SaveData.currentSprite.serial, 10, true);
						}
						else {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							int ref = SaveData.currentSlot;
							int serial = SaveData.currentSprite.serial;
							TimeUtils.rollTicks(576000L, 864000L);
							ScriptApi.addTimerEvent(10, ref, serial, ScaleUtils.roundTicks(TimeUtils.rolledTicks()), true);
						}
					}
					break;
				case 58: {
						// Group 58 sets depth -2880000 (-1000 units) and timer 11 with 50; group
						// 59 below sets timer 12 with 100.
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, -2880000, false);
						ScriptApi.addTimerEvent(11, SaveData.currentSlot, SaveData.currentSprite.serial, 50, true);
					}
					break;
				case 59: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
						ScriptApi.addTimerEvent(12, SaveData.currentSlot, SaveData.currentSprite.serial, 100, true);
					}
					break;
				case 60: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 61: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 62: {
						// 2880 × width / 5760 is half the width, so x is 1152000 (400 units) minus
						// half the width, centring the sprite on x = 400 units, while y is fixed
						// at 20 units. For a width of 576000, x is 864000.
						ScriptApi.setActorPosition(SaveData.currentSprite, (int) (1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), 57600);
						ScriptApi.addTimerEvent(13, SaveData.currentSlot, SaveData.currentSprite.serial, 2000, true);
						// With counters[11] zero, label 0 shows text 12; otherwise bossStates
						// becomes counters[11] minus 1.0 and stepStage runs. Label 1 is set to
						// text 14 in both cases.
						if (SaveData.counters[11] == 0L) world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[12]);
						else {
							SaveData.bossStates.put(SaveData.currentSlot, new Integer((int) (SaveData.counters[11] - 2880L)));
							SlotScheduler.stepStage(SaveData.currentSlot);
						}
						world.getRenderer(SaveData.currentSlot).setLabel(1, Engine.texts[14]);
					}
					break;
				case 63: {
						// The same centring on both axes: 1152000 and 691200 are 400 and 240
						// units, half of 800 by 480.
						ScriptApi.setActorPosition(SaveData.currentSprite, (int) (1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L),
								(int) (691200L - 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
						// The left child sits 20 units (57600) in from the parent's left and its
						// bottom sits 15 units (43200) above the parent's bottom; the right child
						// mirrors this from the right edge.
						int leftChild = spawnSprite(64, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 26, true);
						int savedCurrent13 = SaveData.currentSlot;
						int savedParent13 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = leftChild;
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 57600L),
								(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - 43200L
								- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
						// The left child gets display state 1.0; the right child is marked done
						// and gets 0.
						SlotScheduler.pickDisplayState(SaveData.currentSlot, 2880L);
						{
							// The parent's IdTable is reached through parentSlot. If its lockDepth
							// is above zero, the result of clone() replaces it in the map and
							// receives the child, leaving the locked table unchanged. The left
							// child goes into puzzleStates and the right into eventStates, both
							// created by initObjectState for group 63.
							IdTable table = (IdTable) SaveData.puzzleStates.get(SaveData.parentSlot);
							if (table.lockDepth > 0) {
								SaveData.puzzleStates.put(SaveData.parentSlot, table.clone());
								table = (IdTable) SaveData.puzzleStates.get(SaveData.parentSlot);
							}
							table.addWithScene(SaveData.currentSlot);
						}
						SaveData.currentSlot = savedCurrent13;
						SaveData.parentSlot = savedParent13;
						int rightChild = spawnSprite(64, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 26, true);
						int savedCurrent14 = SaveData.currentSlot;
						int savedParent14 = SaveData.parentSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = rightChild;
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - 57600L
								- TimeUtils.spriteWidth(world, SaveData.currentSlot)),
								(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - 43200L
								- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
						// markSlotDone runs on the right child only, before its display state is
						// picked.
						SlotScheduler.markSlotDone(SaveData.currentSlot);
						SlotScheduler.pickDisplayState(SaveData.currentSlot, 0L);
						{
							IdTable table = (IdTable) SaveData.eventStates.get(SaveData.parentSlot);
							if (table.lockDepth > 0) {
								SaveData.eventStates.put(SaveData.parentSlot, table.clone());
								table = (IdTable) SaveData.eventStates.get(SaveData.parentSlot);
							}
							table.addWithScene(SaveData.currentSlot);
						}
						SaveData.currentSlot = savedCurrent14;
						SaveData.parentSlot = savedParent14;
					}
					break;
				case 66: {
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 288000, false);
						ScriptApi.playAnimation(world, SaveData.currentSprite, 20, false);
						// counters[9] of 1.0, 2.0 or 3.0 selects command 0, 1 or 2 with 66; any
						// other value, including 0, sends command 3.
						if (SaveData.counters[9] == 2880) {
							ScriptApi.sendCommand(0, 66, 0, false);
						} else if (SaveData.counters[9] == 5760) {
							ScriptApi.sendCommand(1, 66, 0, false);
						} else if (SaveData.counters[9] == 8640) {
							ScriptApi.sendCommand(2, 66, 0, false);
						} else ScriptApi.sendCommand(3, 66, 0, false);
					}
					break;
				case 67: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 68: {
						world.getRenderer(SaveData.currentSlot).setItemColor(6, SaveData.objectSets[17]);
					}
					break;
				case 69: {
						// counters[2] receives the draw with bound 8640. The values 0, 2880, 5760
						// and 8640 stop animations 2, 31, 32 and 33; any other value leaves the
						// animation as is.
						TimeUtils.rollTicks(8640L);
						SaveData.counters[2] = TimeUtils.rolledTicks();
						if (SaveData.counters[2] == 0L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.stopAnimation(world, SaveData.currentSprite, 2);
						}
						else if (SaveData.counters[2] == 2880L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.stopAnimation(world, SaveData.currentSprite, 31);
						}
						else if (SaveData.counters[2] == 5760L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.stopAnimation(world, SaveData.currentSprite, 32);
						}
						else if (SaveData.counters[2] == 8640L) {
							SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
							ScriptApi.stopAnimation(world, SaveData.currentSprite, 33);
						}
					}
					break;
				case 71: {
						// Centred like group 63, but relative to the current spawn offset
						// (viewX, viewY).
						ScriptApi.setActorPosition(SaveData.currentSprite, (int) (TimeUtils.viewX() + 1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L),
								(int) (TimeUtils.viewY() + 691200L - 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
						// Children are built inline and are not passed to updateObject. Their
						// positions are offsets from the parent, which is reached through
						// parentSlot.
						int child72 = world.addLayer(CityFactory.create(SaveData.tileSets[92], 72, 7, 47, 48, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
						int savedCurrent15 = SaveData.currentSlot;
						int savedParent15 = SaveData.parentSlot;
						int savedOther3 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child72;
						SaveData.otherSlot = child72;
						// Child 72 is placed 20 units in from the parent's right edge and 20 units
						// below the parent's y.
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot)
								- 57600L), (int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 57600L));
						SaveData.currentSlot = savedCurrent15;
						SaveData.parentSlot = savedParent15;
						SaveData.otherSlot = savedOther3;
						int child73 = world.addLayer(CityFactory.create(SaveData.tileSets[93], 73, 7, 189, 132, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
						int savedCurrent16 = SaveData.currentSlot;
						int savedParent16 = SaveData.parentSlot;
						int savedOther4 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child73;
						SaveData.otherSlot = child73;
						// Children 73 and 74 sit 40 units (115200) in from the parent's left and
						// right edges and 90 units (259200) below its y.
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 115200L),
								(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 259200L));
						SaveData.currentSlot = savedCurrent16;
						SaveData.parentSlot = savedParent16;
						SaveData.otherSlot = savedOther4;
						int child74 = world.addLayer(CityFactory.create(SaveData.tileSets[94], 74, 7, 189, 132, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
						int savedCurrent17 = SaveData.currentSlot;
						int savedParent17 = SaveData.parentSlot;
						int savedOther5 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child74;
						SaveData.otherSlot = child74;
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot)
								- 115200L), (int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 259200L));
						SaveData.currentSlot = savedCurrent17;
						SaveData.parentSlot = savedParent17;
						SaveData.otherSlot = savedOther5;
						int child75 = world.addLayer(CityFactory.create(SaveData.tileSets[95], 75, 7, 189, 132, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
						int savedCurrent18 = SaveData.currentSlot;
						int savedParent18 = SaveData.parentSlot;
						int savedOther6 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child75;
						SaveData.otherSlot = child75;
						// Children 75 and 77 use the same x offsets as 73 and 74, with y at the
						// parent's y plus the child's own height plus 100 units (288000).
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 115200L),
								(int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.currentSlot) + 288000L));
						SaveData.currentSlot = savedCurrent18;
						SaveData.parentSlot = savedParent18;
						SaveData.otherSlot = savedOther6;
						int child77 = world.addLayer(CityFactory.create(SaveData.tileSets[96], 77, 7, 189, 132, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
						int savedCurrent19 = SaveData.currentSlot;
						int savedParent19 = SaveData.parentSlot;
						int savedOther7 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child77;
						SaveData.otherSlot = child77;
						// Child 77 is the only child of group 71 built with an object set, so it
						// alone gets frame links (spriteSets[30]).
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[30]);
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot)
								- 115200L), (int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.currentSlot) + 288000L));
						SaveData.currentSlot = savedCurrent19;
						SaveData.parentSlot = savedParent19;
						SaveData.otherSlot = savedOther7;
					}
					break;
				case 79: {
						ScriptApi.setActorPosition(SaveData.currentSprite, (int) (TimeUtils.viewX() + 1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L),
								(int) (TimeUtils.viewY() + 691200L - 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
						// Five children are placed in a row. bossStates starts at 0 from
						// initObjectState and rises by 1.0 before each child, so child k (1 to 5)
						// sees k × 2880. The x formula is the parent's centre minus 2.5 child
						// widths plus (k − 1) widths: child 1 starts 2.5 widths left of centre and
						// child 5 ends 2.5 widths right of it. Each child sits 130 units (374400)
						// below the parent's y, and bossStates ends at 5.0.
						for (int n = 0; n < 5; n++) {
							SaveData.bossStates.put(SaveData.currentSlot, new Integer(((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() + 2880));
							int child80 = world.addLayer(CityFactory.create(SaveData.tileSets[88], 80, 35, 44, 42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
							int savedCurrent20 = SaveData.currentSlot;
							int savedParent20 = SaveData.parentSlot;
							int savedOther8 = SaveData.otherSlot;
							SaveData.parentSlot = SaveData.currentSlot;
							SaveData.currentSlot = child80;
							SaveData.otherSlot = child80;
							// Each child is set up before the placement below, which overrides any
							// position its setup chose.
							updateObject(child80);
							ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
									(int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteWidth(world, SaveData.parentSlot) / 5760L
									- 2880L * (TimeUtils.spriteWidth(world, SaveData.currentSlot) * 14400L / 2880L) / 5760L
									+ (((Integer) SaveData.bossStates.get(SaveData.parentSlot)).intValue() - 2880L) * TimeUtils.spriteWidth(world, SaveData.currentSlot)
									/ 2880L), (int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 374400L));
							SaveData.currentSlot = savedCurrent20;
							SaveData.parentSlot = savedParent20;
							SaveData.otherSlot = savedOther8;
						}
						// Children 81 and 82 are built inline with frame links from spriteSets[28]
						// and [29], matching spawnSprite's kinds 81 and 82 with animation 7, and
						// are not set up through updateObject.
						int child81 = world.addLayer(CityFactory.create(SaveData.tileSets[89], 81, 7, 215, 58, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
						int savedCurrent21 = SaveData.currentSlot;
						int savedParent21 = SaveData.parentSlot;
						int savedOther9 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child81;
						SaveData.otherSlot = child81;
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[28]);
						{
							// Child 81 goes into this object's cameraStates table and child 82
							// into its itemStates table, with the same locked-table clone step as
							// group 63.
							IdTable table = (IdTable) SaveData.cameraStates.get(SaveData.parentSlot);
							if (table.lockDepth > 0) {
								SaveData.cameraStates.put(SaveData.parentSlot, table.clone());
								table = (IdTable) SaveData.cameraStates.get(SaveData.parentSlot);
							}
							table.addWithScene(SaveData.currentSlot);
						}
						// Child 81's bottom-left corner sits 17 units (48960) in from the parent's
						// bottom-left corner; child 82 mirrors it at the bottom-right.
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 48960L),
								(int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot)
								- 48960L));
						SaveData.currentSlot = savedCurrent21;
						SaveData.parentSlot = savedParent21;
						SaveData.otherSlot = savedOther9;
						int child82 = world.addLayer(CityFactory.create(SaveData.tileSets[90], 82, 7, 215, 58, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
						int savedCurrent22 = SaveData.currentSlot;
						int savedParent22 = SaveData.parentSlot;
						int savedOther10 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child82;
						SaveData.otherSlot = child82;
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[29]);
						{
							IdTable table = (IdTable) SaveData.itemStates.get(SaveData.parentSlot);
							if (table.lockDepth > 0) {
								SaveData.itemStates.put(SaveData.parentSlot, table.clone());
								table = (IdTable) SaveData.itemStates.get(SaveData.parentSlot);
							}
							table.addWithScene(SaveData.currentSlot);
						}
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot)
								- 48960L),
								(int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot)
								- 48960L));
						SaveData.currentSlot = savedCurrent22;
						SaveData.parentSlot = savedParent22;
						SaveData.otherSlot = savedOther10;
						int child83 = world.addLayer(CityFactory.create(SaveData.tileSets[91], 83, 7, 90, 90, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
						int savedCurrent23 = SaveData.currentSlot;
						int savedParent23 = SaveData.parentSlot;
						int savedOther11 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child83;
						SaveData.otherSlot = child83;
						// Child 83 is centred horizontally on the parent, offset by half the width
						// difference, and placed 180 units (518400) below the parent's y.
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot)
								+ 2880L * ((long) TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot)) / 5760L),
								(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 518400L));
						SaveData.currentSlot = savedCurrent23;
						SaveData.parentSlot = savedParent23;
						SaveData.otherSlot = savedOther11;
					}
					break;
				case 80: {
						int ref = SaveData.currentSlot;
						int serial = SaveData.currentSprite.serial;
						// Timer 15 gets a random draw with bound 576000 (200 units), rounded by
						// roundTicks, and its last argument is false, unlike most timers here.
						TimeUtils.rollTicks(576000L);
						ScriptApi.addTimerEvent(15, ref, serial, ScaleUtils.roundTicks(TimeUtils.rolledTicks()), false);
					}
					break;
				case 85: {
						// Group 85 centres like group 79 and builds three children: 86 and 87 go
						// into puzzleStates and eventStates at the bottom corners, inset 17 units,
						// and 88 sits 60 units right of and 30 units below the parent's position
						// (172800 and 86400).
						ScriptApi.setActorPosition(SaveData.currentSprite, (int) (TimeUtils.viewX() + 1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L),
								(int) (TimeUtils.viewY() + 691200L - 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
						int child86 = world.addLayer(CityFactory.create(SaveData.tileSets[85], 86, 7, 215, 58, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
						int savedCurrent26 = SaveData.currentSlot;
						int savedParent26 = SaveData.parentSlot;
						int savedOther14 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child86;
						SaveData.otherSlot = child86;
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[26]);
						{
							IdTable table = (IdTable) SaveData.puzzleStates.get(SaveData.parentSlot);
							if (table.lockDepth > 0) {
								SaveData.puzzleStates.put(SaveData.parentSlot, table.clone());
								table = (IdTable) SaveData.puzzleStates.get(SaveData.parentSlot);
							}
							table.addWithScene(SaveData.currentSlot);
						}
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 48960L),
								(int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot)
								- 48960L));
						SaveData.currentSlot = savedCurrent26;
						SaveData.parentSlot = savedParent26;
						SaveData.otherSlot = savedOther14;
						int child87 = world.addLayer(CityFactory.create(SaveData.tileSets[86], 87, 7, 215, 58, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
						int savedCurrent27 = SaveData.currentSlot;
						int savedParent27 = SaveData.parentSlot;
						int savedOther15 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child87;
						SaveData.otherSlot = child87;
						world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[27]);
						{
							IdTable table = (IdTable) SaveData.eventStates.get(SaveData.parentSlot);
							if (table.lockDepth > 0) {
								SaveData.eventStates.put(SaveData.parentSlot, table.clone());
								table = (IdTable) SaveData.eventStates.get(SaveData.parentSlot);
							}
							table.addWithScene(SaveData.currentSlot);
						}
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
								(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot)
								- 48960L),
								(int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot)
								- 48960L));
						SaveData.currentSlot = savedCurrent27;
						SaveData.parentSlot = savedParent27;
						SaveData.otherSlot = savedOther15;
						// Child 88 has no object set and no frame links; only its position is set.
						int child88 = world.addLayer(CityFactory.create(SaveData.tileSets[87], 88, 7, 49, 49, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
						int savedCurrent28 = SaveData.currentSlot;
						int savedParent28 = SaveData.parentSlot;
						int savedOther16 = SaveData.otherSlot;
						SaveData.parentSlot = SaveData.currentSlot;
						SaveData.currentSlot = child88;
						SaveData.otherSlot = child88;
						ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 172800L),
								(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 86400L));
						SaveData.currentSlot = savedCurrent28;
						SaveData.parentSlot = savedParent28;
						SaveData.otherSlot = savedOther16;
					}
					break;
				case 116: {
						// Group 116 sets both colours from objectSets[17].
						world.getRenderer(SaveData.currentSlot).setColors(SaveData.objectSets[17], SaveData.objectSets[17]);
					}
					break;
				case 120: {
						{
							// Three passes over the group-120 members, in this order: every
							// member's itemStates table is emptied, then this object is added to
							// every member's table, then each member's item and track states are
							// raised. Every member's itemStates must be an IdTable, as
							// initObjectState creates for group 120.
							IntList members = SpriteManager.entryLists[120];
							SpriteManager.groupUseCounts[120]++;
							for (int idx = 0; idx < members.size; idx++) {
								if (members.items[idx] != -1) {
									SaveData.otherSlot = members.items[idx];
									IdTable table = (IdTable) SaveData.itemStates.get(SaveData.otherSlot);
									if (table.lockDepth > 0) {
										SaveData.itemStates.put(SaveData.otherSlot, table.clone());
										table = (IdTable) SaveData.itemStates.get(SaveData.otherSlot);
									}
									table.clear();
								}
							}
							SpriteManager.groupUseCounts[120]--;
							if (SpriteManager.groupUseCounts[120] < 0) SpriteManager.groupUseCounts[120] = 0;
						}
						{
							IntList members = SpriteManager.entryLists[120];
							SpriteManager.groupUseCounts[120]++;
							for (int idx = 0; idx < members.size; idx++) {
								if (members.items[idx] != -1) {
									SaveData.otherSlot = members.items[idx];
									IdTable table = (IdTable) SaveData.itemStates.get(SaveData.otherSlot);
									if (table.lockDepth > 0) {
										SaveData.itemStates.put(SaveData.otherSlot, table.clone());
										table = (IdTable) SaveData.itemStates.get(SaveData.otherSlot);
									}
									table.addWithScene(SaveData.currentSlot);
								}
							}
							SpriteManager.groupUseCounts[120]--;
							if (SpriteManager.groupUseCounts[120] < 0) SpriteManager.groupUseCounts[120] = 0;
						}
						{
							IntList members = SpriteManager.entryLists[120];
							SpriteManager.groupUseCounts[120]++;
							for (int idx = 0; idx < members.size; idx++) {
								if (members.items[idx] != -1) {
									SlotScheduler.raiseItemTrackStates(SaveData.otherSlot = members.items[idx]);
								}
							}
							SpriteManager.groupUseCounts[120]--;
							if (SpriteManager.groupUseCounts[120] < 0) SpriteManager.groupUseCounts[120] = 0;
						}
						// trackStates grows by 1.0 and levelStates copies the new value. If
						// trackStates was 0, it becomes 2880 and cardStates is set to 0 below; if
						// it was 2880, it becomes 5760 and cardStates is set to 2880.
						SaveData.trackStates.put(SaveData.currentSlot, new Integer(((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() + 2880));
						SaveData.levelStates.put(SaveData.currentSlot, new Integer(((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue()));
						SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
						// Depth 8640 (3 units) with the flag true; groups 122, 124, 125 and 126
						// use the same call shape with 3, 4, 6 and 1 units.
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 8640, true);
						SlotScheduler.attachTypes123And121(SaveData.currentSlot);
						SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
						ScriptApi.setActorActive(SaveData.currentSprite, false);
						// The int is widened to long for the comparison with 2880L, so the test is
						// exact.
						if (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == 2880L) {
							SaveData.cardStates.put(SaveData.currentSlot, new Integer(0));
						}
						else {
							SaveData.cardStates.put(SaveData.currentSlot, new Integer(2880));
						}
					}
					break;
				case 122: {
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 8640, true);
						ScriptApi.playAnimation(world, SaveData.currentSprite, 2, true);
					}
					break;
				case 123: {
						// Frame value 1 is half the width minus half the puzzleStates value, 2 is
						// 0 and 3 is the puzzleStates value; with the 0 start from
						// initObjectState, value 1 is just half the width. puzzleStates must hold
						// an Integer for this object.
						world.getRenderer(SaveData.currentSlot).setFrameValue(1, (int) (2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L
								- 2880L * ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() / 5760L));
						world.getRenderer(SaveData.currentSlot).setFrameValue(2, 0);
						world.getRenderer(SaveData.currentSlot).setFrameValue(3, ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue());
					}
					break;
				case 124: {
						// Groups 124, 125 and 126 differ from group 122 only in depth: 4, 6 and 1
						// units against 3.
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 11520, true);
						ScriptApi.playAnimation(world, SaveData.currentSprite, 2, true);
					}
					break;
				case 125: {
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 17280, true);
						ScriptApi.playAnimation(world, SaveData.currentSprite, 2, true);
					}
					break;
				case 126: {
						ScriptApi.setSpriteDepth(world, SaveData.currentSprite, 2880, true);
						ScriptApi.playAnimation(world, SaveData.currentSprite, 2, true);
					}
					break;
				default:
					break;
				}
			}
			if (dirtyMarked == 0) {
				FlagTracker.getInstance().markDirty(spriteRef);
				dirtyMarked = 1;
			}
		}

		// currentGroup is restored too, although no case here changes it.
		SaveData.currentSlot = entryCurrent;
		SaveData.otherSlot = entryOther;
		SaveData.currentGroup = entryGroup;
	}

	/**
	 * Turns a level record into sprite handles. record[0] is the object count, and entries follow
	 * from index 1, each starting with a tag: 0 spawns a plain sprite from the next short and
	 * skips one more, 2 spawns a sized sprite, 3 an animated one. Coordinates and depth are whole
	 * units multiplied by 2880. Example: {1, 2, 52, 10, 20, 0, 0, 1} gives spawnSimpleSprite(52,
	 * 28800, 57600, 0, false, true).
	 */
	private static int[] parseSpriteCollection(short[] record) {
		int[] objs;
		// Records shorter than three shorts give no objects, so a loader's loops then run zero
		// times.
		if (record.length < 3) {
			objs = new int[0];
		} else {
			// The array is sized from the declared count, not from the records. If a record holds
			// more entries than record[0], the write past the end throws
			// ArrayIndexOutOfBoundsException.
			objs = new int[record[0]];
			int i = 0;
			int t = 1;
			while (t < record.length) {
				switch (record[t]) {
				// The short at t + 2 is stepped over but not read, since plain sprites take no
				// position.
				case 0:
					// A spawn that returns -1 still fills its place, so array indexes always match
					// record order, which the loaders' per-index switches rely on.
					objs[i] = spawnPlainSprite(record[t + 1]);
					++i;
					t += 3;
					break;
				case 2:
					// The flags are true only for the value 1; any other value, including 2, reads
					// as false.
					objs[i++] = spawnSimpleSprite(record[t + 1], record[t + 2] * 2880, record[t + 3] * 2880, record[t + 4] * 2880, record[t + 5] == 1, record[t + 6] == 1);
					t += 7;
					break;
				case 3:
					// Same as tag 2, plus an animation at t+6, so the interaction flag moves to t+7
					// and the record is one short longer.
					objs[i++] = spawnSprite(record[t + 1], record[t + 2] * 2880, record[t + 3] * 2880, record[t + 4] * 2880, record[t + 5] == 1, record[t + 6], record[t + 7] == 1);
					t += 8;
					break;
				default:
					// Any other tag stops loading with an exception, because the length of that
					// entry is unknown.
					throw new RuntimeException("Error: Invalid sprite collection definition");
				}
			}
		}
		return objs;
	}

	/**
	 * Creates an untyped sprite and returns its handle, or -1. It uses the same otherSlot save and
	 * restore as the spawn methods.
	 */
	private static int spawnPlainSprite(int spriteId) {
		// result stays -1 for -2 and for unknown ids; for an unknown id the early return leaves
		// otherSlot at -1, as in the other spawn methods.
		int result = -1;
		int savedOther = SaveData.otherSlot;
		SaveData.otherSlot = -1;
		switch (spriteId) {
		case -2:
			break;
		case 1:
			// Plain sprites get only a tile set: no position, size, depth or object set. Kind 96
			// is the helper that group 1's setup creates.
			SaveData.otherSlot = screen.addLayer(CityFactory.createPlain(SaveData.tileSets[47]));
			break;
		case 11:
			SaveData.otherSlot = screen.addLayer(CityFactory.createPlain(SaveData.tileSets[56]));
			break;
		case 19:
			SaveData.otherSlot = screen.addLayer(CityFactory.createPlain(SaveData.tileSets[65]));
			break;
		case 31:
			SaveData.otherSlot = screen.addLayer(CityFactory.createPlain(SaveData.tileSets[78]));
			break;
		case 96:
			SaveData.otherSlot = screen.addLayer(CityFactory.createPlain(SaveData.tileSets[84]));
			break;
		default:
			return result;
		}
		result = SaveData.otherSlot;
		SaveData.otherSlot = savedOther;
		return result;
	}

	/**
	 * Loads the title scene from record 5 with background grid 5, an 800 by 480 area and white. It
	 * reuses frame-link sets 17, 18, 21 and 22 from loadLevel3 at indexes 2 to 5, sets up indexes
	 * 0 to 5, and ends with the same command as loadLevel3.
	 */
	public static final void loadTitleScene() {
		SpriteManager world = MainCanvas.instance.world;
		world.setBackground(TileGrid.create(5));
		ScriptApi.setSceneSize(800, 480);
		ScriptApi.setClearColor(0xffffffff);
		ScriptApi.resetSpriteViewX(world);
		ScriptApi.resetSpriteViewY(world);

		// Spawn initial objects
		final int[] objects = parseSpriteCollection(SaveData.levels[5]);

		// Attach handlers to the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			switch (i) {
			case 2:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[17]);
				break;
			case 3:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[18]);
				break;
			case 4:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[21]);
				break;
			case 5:
				world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[22]);
				break;
			default:
				break;
			}
		}

		// Run the per-type update for the spawned objects
		for (int i = 0; i < objects.length; ++i) {
			SaveData.currentSlot = objects[i];
			SaveData.otherSlot = objects[i];
			if (i >= 0 && i <= 5) {
				updateObject(SaveData.otherSlot);
			}
		}

		ScriptApi.sendCommand(6, Integer.MAX_VALUE, 1, true);
		MainCanvas.instance.restartFrameClock();
	}

	/**
	 * Stores the game and sprite manager in static fields, so the most recently constructed
	 * instance decides where every later spawn adds its layer.
	 */
	public SceneManager(MainCanvas game, SpriteManager screen) {
		SceneManager.game = game;
		// The spawn methods add layers to screen, while updateObject and the loaders look handles
		// up through MainCanvas.instance.world; those lookups work only if both refer to the same
		// sprite manager.
		SceneManager.screen = screen;
		instance = this;
	}

	private static MainCanvas game;
	/**
	 * Static and set only by the constructor; the spawn methods have no manager to add to until it
	 * has run.
	 */
	private static SpriteManager screen;
	private static SceneManager instance = null;

}

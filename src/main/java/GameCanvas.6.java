import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {
	public static final int[] dirX;
	public static final int[] dirY2;
	public static final byte[] dirX2;
	public static final byte[] dirY;
	public static final String[][] textTable;
	public static final byte[][] attackPower;
	public static final byte[][] levelData;
	public long frameTime;
	public static String statusText;
	public static int frameCounter;
	public byte cursorRow;
	public byte[][] boardCells;
	public byte cursorX;
	public byte cursorCol;
	public byte lives;

	public boolean paused2;

	public boolean paused3;

	public static byte currentLevel;

	public static byte difficulty;

	public boolean dirty;

	public byte focusIndex;

	public byte direction;

	public static byte difficulty2;

	public byte currentMoveType;

	public byte alertTimer;

	public static byte loopCount;

	public byte activeUnit;

	public byte[] bufferA;
	public byte[] attackValues;
	public byte[] bufferC;
	public byte[] bufferD;
	public byte[] bufferE;
	public byte[] atkBonus;
	public byte[] bonusPoints;
	public byte[] actionPoints;
	public byte attackPower2;
	public boolean[][] cleared;
	public boolean[] activeSlots;
	public byte[] atkValues;
	public byte[] bufferN;
	public byte[] animFrames;
	public short[] enemyHp;
	public byte[] bufferS;
	public byte[] bufferT;
	public boolean dirty2;
	public static byte[][] occupancy;
	public byte[] layoutTable;
	public int[] objectCellX;
	public int[] objectCellY;
	public byte[] bonusA;
	public byte[] hints;
	public byte currentRoom;
	public byte menuIndex3;

	public static String battleMessage;
	public static Sprite[] units;
	public int spareA;
	public int spareB;
	public int item3X;
	public int cooldown;
	public boolean canLevelUp;
	public boolean canDescend;
	public boolean blinkOn;
	public static Camera camera;

	private static String[] encodedStrings;
	private static long timeBase;
	private int cachedA;

	// expected results of the integrity checks against the encoded string table
	private static int guardToken0 = -624049017;
	private static long guardToken3 = 452455366;
	private static long checkSelector = 1502213064;
	private static int guardToken12 = -91889320;
	private static int guardToken16 = 219104672;
	private static int guardToken18 = 19526;

	/**
	 * One turn step, with the value of lives as the phase number (0 to 6). The phases are separate
	 * ifs, not else-ifs, so a phase set in one block runs in a later block in the same call. For
	 * example, 3 goes to 4 and then to 5 in one frame.
	 */
	private synchronized void updateBattle() {
		// Does nothing unless the hash of encodedStrings[12] minus timeBase equals guardToken12.
		// The other draw methods use the same kind of check with their own index and token.
		if (guardToken12 != hashKey(encodedStrings[12]) - timeBase) {
			return;
		}
		if (paused3) {
			handleMenuInput();
			return;
		}

		if (paused2) {
			clearActionPending();
			return;
		}

		if (currentLevel == 30 && canLevelUp) {
			openPage(2);
		}

		if (currentLevel == 3 && canDescend) {
			openPage(4);
		}

		// phase 0: waiting for player input
		if (lives == 0) {
			if (units[0].kind != 0) {
				playSoundOnce(3);
			}

			if (activeSlots[0]) {
				if (currentLevel == 1) {
					if (Math.abs(units[1].cellX - units[0].cellX) <= 4
							&& Math.abs(units[1].cellY - units[0].cellY) <= 4) {
						playSoundOnce(6);
					}
				}
			}

			// Movement keys are tested while held, so the hero keeps walking. Every other action
			// needs a fresh press.
			if (isHeld(4100)) {
				moveHero(2); 
			} else if (isHeld(16640)) {
				moveHero(0); 
			} else if (isHeld(32784)) {
				moveHero(1); 
			} else if (isHeld(8256)) {
				moveHero(3); 
			}

			else if (isJustPressed(262176)) { 

				units[0].setState(3, units[0].facing); 
			} else if (isJustPressed(1024)) { 

				// A special attack costs 2 action points from the current hero's pool. With fewer
				// points the state is unchanged, so the phase stays at 0.
				if (actionPoints[units[0].kind] < 2) {

					startScreen(1, 0);
				} else {
					actionPoints[units[0].kind] -= 2;
					units[0].setState(8, units[0].facing); 
				}
			} else if (isJustPressed(2048)) { 
				if (selectNextUnit()) {

					units[0].setState(4, units[0].facing); 
				}
			} else if (isJustPressed(1)) { 

				units[0].setState(9, units[0].facing); 
			}

			else if (isJustPressed(131072)) { 
				paused2 = true;
			} else if (isJustPressed(65536)) { 
				paused3 = !paused3;

				cursorX = 0;
			}

			// The state chosen above picks the next phase. States 2, 3, 4 and 9 skip straight to
			// the enemy turn, 5 is a normal attack and 8 is a special. Any other state keeps
			// waiting for input.
			if (units[0].state == 2 || units[0].state == 3 || units[0].state == 4 || units[0].state == 9) {

				lives = 4;
			} else if (units[0].state == 5) {

				lives = 1;
			} else if (units[0].state == 8) {

				lives = 2;
			}
		}

		// phase 1: normal attack on the selected enemy
		if (lives == 1) {
			// direction acts as a frame countdown. A negative value reloads it to 8, and the hit
			// resolves on the frame it reaches 0.
			if (direction-- < 0) {

				direction = 8;

			} else if (direction == 0) {

				int damage = applyDamage(activeUnit,
						attackValues[units[0].kind], units[0].kind + 1);

				// Popups store the amount plus one, so a hit of 3 shows as 4.
				units[activeUnit + 1].popupValue = damage + 1;
				units[activeUnit + 1].popupTimer = 10;
				units[0].setState(0, units[0].facing);

				lives = 3; 

				if (enemyHp[activeUnit] <= 0) {

					playSoundOnce(2);
				}
			}
		}

		// phase 2: special attack, depending on the hero
		if (lives == 2) {
			switch (units[0].kind) {
			case 0:
				if (--direction < 0) {

					direction = 8; 

					for (int slot = 0; slot < 8; slot++) {
						bufferA[slot] = -3;
					}

					for (int slot = 0; slot < 8; slot++) {
						// Collects whatever occupies the eight neighbouring cells. A value of 0 or
						// more is an enemy slot and is hit below.
						bufferA[slot] = (byte) cellState(units[0].cellX
								+ dirX2[slot], units[0].cellY + dirY[slot]);
					}

					startScreen(2, 0);

				} else if (direction == 0) {

					for (int slot = 0; slot < 8; slot++) {
						if (0 <= bufferA[slot]) {
							int damage = applyDamage(bufferA[slot],
									attackValues[0], 1);

							units[1 + bufferA[slot]].popupValue = damage + 1;
							units[bufferA[slot] + 1].popupTimer = 10;
						}
					}

					units[0].setState(0, units[0].facing);

					lives = 3; 

					System.out.println("TURN_SPECIALATTACK-> TURN_ENEMYDEADCHECK");
				}
				break;
			case 1:
				if (--direction < 0) {

					direction = 8; 

					for (int slot = 0; slot < 3; slot++) {
						bufferA[slot] = -3;
					}

					for (int slot = 0; slot < 3; slot++) {
						// Walks up to three cells in the facing direction. A -3 stops the line,
						// and the remaining slots keep -3, so nothing past it is hit.
						bufferA[slot] = (byte) cellState(units[0].cellX
								+ dirX[units[0].facing] * (slot + 1),
								units[0].cellY
										+ dirY2[units[0].facing] * (slot + 1));
						if (bufferA[slot] == -3) {
							break;
						}
					}

					startScreen(3, 0);

				} else if (direction == 0) {

					for (int slot = 0; slot < 3; slot++) {
						if (0 <= bufferA[slot]) {
							// This attack deals double the hero's attack value.
							int damage = applyDamage(bufferA[slot],
									attackValues[1] * 2, 2);
							units[bufferA[slot] + 1].popupValue = damage + 1;
							units[bufferA[slot] + 1].popupTimer = 10;
						}
					}

					units[0].setState(0, units[0].facing);

					lives = 3; 
				}
				break;
			case 2:
				if (--direction < 0) {

					direction = 8; 

					startScreen(4, 0);

				} else if (direction == 0) {

					int x = objectCellX[1];
					int y = objectCellY[1];

					// if the target cell is taken, land on the first free neighbour
					if (0 <= cellState(x, y)) {
						for (int dir = 0; dir < 8; dir++) {
							int next;

							if ((next = cellState(x + dirX2[dir], y
									+ dirY[dir])) == -1) {
								x += dirX2[dir];
								y += dirY[dir];
								break;
							}
						}
					}

					units[0].cellX = x;
					units[0].cellY = y;
					// Pixel position snaps to the cell, so phase 5 does not animate the jump.
					units[0].pixelX = units[0].cellX * TileMap.tileWidth;
					units[0].pixelY = units[0].cellY * TileMap.tileHeight;

					TileMap.mapDirty = true;
					units[0].setState(0, units[0].facing);
					lives = 3;
				}
				break;
			default:
				break;
			}
		}

		// phase 3: remove dying enemies
		if (lives == 3) {
			int busy = 0;

			// Enemy slot s lives in units[s + 1]. units[0] is always the hero.
			for (int slot = 0; slot < 10; slot++) {
				if (units[slot + 1] != null
						&& units[slot + 1].state == 15) {
					// A dying enemy lingers for 8 frames. The phase stays at 3 while any enemy is
					// still dying.
					if (--bufferN[slot] < 0) {
						bufferN[slot] = 8;
						menuIndex3 = 1;

					}

					if (bufferN[slot] == 0) {
						activeSlots[slot] = false;
						// The occupancy entry must be cleared before cellX and cellY are set to
						// -1, because after that they can no longer index the grid.
						occupancy[units[slot + 1].cellX][units[slot + 1].cellY] = -1;
						units[slot + 1].cellX = -1;
						units[slot + 1].cellY = -1;
						units[slot + 1].setState(0, units[slot + 1].facing); 
						addExperience(bufferT[slot]);
					}
					busy = 1;
				}
			}

			if (busy == 0) {
				lives = 4;
				menuIndex3 = 0;
			}
		}

		if (lives == 4) {
			updateEnemies(); 
			lives = 5;
		}

		// phase 5: animate movement and resolve the hero's action
		if (lives == 5) {
			switch (units[0].state) {
			case 2:
				// Arrival is tested by exact equality, so the distance to the cell has to be a
				// multiple of speed.
				if (units[0].pixelX < units[0].cellX * TileMap.tileWidth) {
					units[0].pixelX += units[0].speed;
				} else if (units[0].pixelX > units[0].cellX * TileMap.tileWidth) {
					units[0].pixelX -= units[0].speed;
				}

				if (units[0].pixelY < units[0].cellY * TileMap.tileHeight) {
					units[0].pixelY += units[0].speed;
				} else if (units[0].pixelY > units[0].cellY * TileMap.tileHeight) {
					units[0].pixelY -= units[0].speed;
				}

				if (units[0].pixelX == units[0].cellX * TileMap.tileWidth
						&& units[0].pixelY == units[0].cellY * TileMap.tileHeight) {
					units[0].setState(0, units[0].facing); 

					handleTileAction(units[0].cellX, units[0].cellY);
				}
				break;
			case 3:
				units[0].setState(0, units[0].facing); 
				break;
			case 17:
				if (--alertTimer < 0) {

					alertTimer = 60;

				} else if (alertTimer == 0) {

					enterScreen(12);
				}
				break;
			case 13:
				// Stepping back never goes below level 1.
				if (1 < currentLevel) {
					currentLevel--;
					dirty = false;
				}
				enterScreen(10);
				saveRecord();
				break;
			case 12:
				currentLevel++;
				dirty = true;
				// difficulty records the highest level reached.
				if (difficulty < currentLevel) {
					difficulty = currentLevel;
				}
				enterScreen(10);
				saveRecord();
				break;
			case 16:
				if (--currentMoveType < 0) {
					currentMoveType = 4;
				} else if (currentMoveType == 0) {

					// Every item whose levelData matches the current level is collected in the
					// same step.
					for (int group = 0; group < 4; group++) {
						for (int item = 0; item < 3; item++) {
							if (levelData[group][item] == currentLevel) {
								cleared[group][item] = true;
								if (group == 0) {
									battleMessage = new StringBuffer().append("找到了").append(textTable[group][item]).append("！").toString();
									currentRoom = 0;
									menuIndex3 = 1;
									// Item index 2 gives no attack bonus.
									if (item != 2) {
										battleMessage = new StringBuffer().append(battleMessage).append("攻击力 ").append(attackPower[group][item]).toString();
										// Clamped because attackValues holds bytes. For example,
										// 120 + 10 becomes 127 instead of wrapping negative.
										if (127 < attackValues[0] + attackPower[group][item]) {
											attackValues[0] = 127;
										} else {
											attackValues[0] += attackPower[group][item];
										}
									}
								} else if (group == 1) {
									battleMessage = new StringBuffer().append("俺发现了").append(textTable[group][item]).append(" ").append("！").toString();
									currentRoom = 1;
									menuIndex3 = 1;
									if (item != 2) {
										battleMessage = new StringBuffer().append(battleMessage).append("攻击力 ").append(attackPower[group][item]).toString();
										if (127 < attackValues[1] + attackPower[group][item]) {
											attackValues[1] = 127;
										} else {
											attackValues[1] += attackPower[group][item];
										}
									}
								} else if (group == 2) {
									battleMessage = new StringBuffer().append("这不是").append(textTable[group][item]).append(" ").append("吗？").toString();
									currentRoom = 2;
									menuIndex3 = 1;
									if (item != 2) {
										battleMessage = new StringBuffer().append(battleMessage).append("攻击力 ").append(attackPower[group][item]).toString();
										if (127 < attackValues[2] + attackPower[group][item]) {
											attackValues[2] = 127;
										} else {
											attackValues[2] += attackPower[group][item];
										}
									}
								} else {
									if (item == 0) {
										battleMessage = new StringBuffer().append(textTable[group][item]).append(" ").append("找到啦！").toString();
										battleMessage = new StringBuffer().append(battleMessage).append("大家一起来找弓啊！").toString();
									} else {
										battleMessage = new StringBuffer().append(textTable[group][item]).append(" ").append("找到啦！").toString();
										battleMessage = new StringBuffer().append(battleMessage).append("大家快去容器那儿吧！").toString();
									}
									menuIndex3 = 1;
								}
								startScreen(-1, 1);
							}
						}
					}
				}
				break;
			default:
				break;
			}

			int moving = 0;

			for (int slot = 0; slot < 10; slot++) {
				if (units[slot + 1] != null
						&& activeSlots[slot] && units[slot + 1].state == 2) {
					if (units[slot + 1].pixelX < units[slot + 1].cellX
							* TileMap.tileWidth) {
						units[slot + 1].pixelX += units[slot + 1].speed;
					} else if (units[slot + 1].cellX * TileMap.tileWidth < units[slot + 1].pixelX) {
						units[slot + 1].pixelX -= units[slot + 1].speed;
					}

					if (units[slot + 1].pixelY < units[slot + 1].cellY
							* TileMap.tileHeight) {
						units[slot + 1].pixelY += units[slot + 1].speed;
					} else if (units[slot + 1].cellY * TileMap.tileHeight < units[slot + 1].pixelY) {
						units[slot + 1].pixelY -= units[slot + 1].speed;
					}

					if (units[slot + 1].pixelX == units[slot + 1].cellX * TileMap.tileWidth
							&& units[slot + 1].pixelY == units[slot + 1].cellY
									* TileMap.tileHeight) {
						units[slot + 1].setState(0, units[slot + 1].facing);
						if (slot != 0 && Math.abs(units[slot + 1].cellX - units[0].cellX) <= 2
								&& Math.abs(units[slot + 1].cellY - units[0].cellY) <= 2) {
							playSoundOnce(0);
						}
					} else {

						moving = 1;
					}
				}
			}

			// The enemy attack phase starts only once no enemy is still sliding and the hero is
			// idle.
			if (moving == 0 && units[0].state == 0) {
				lives = 6;
			}
		}

		// phase 6: enemies attack the hero, one at a time
		if (lives == 6) {
			int found = 0;

			for (int slot = 0; slot < 10; slot++) {
				// Through found, only the first attacking enemy acts each frame. The others wait
				// their turn.
				if (units[slot + 1] != null && found == 0
						&& (units[slot + 1].state == 5 || units[slot + 1].state == 8)) {

					if (units[0].state == 15) {
						units[slot + 1].setState(0, units[slot + 1].facing);
					}

					if (--atkValues[slot] < 0) {
						atkValues[slot] = 8;

						if (loopCount < 1) {

							menuIndex3 = 2;
						}
					} else if (atkValues[slot] == 0) {

						int hit;

						// Damage is the enemy's animFrames value minus the hero's bufferC value,
						// with a minimum of 1. For example, 5 - 7 gives 1.
						if ((hit = animFrames[slot]
								- bufferC[units[0].kind]) <= 0) {
							hit = 1;
						}

						// While loopCount is positive the hero takes no damage, and the popup is
						// set to -100.
						if (loopCount < 1) {

							bufferD[units[0].kind] -= hit;
							units[0].popupValue = hit + 1;

							if (bufferD[units[0].kind] <= 0) {
								units[0].setState(15, units[0].facing); 
							}
						} else {
							units[0].popupValue = -100;
						}

						units[0].popupTimer = 10;
						units[slot + 1].setState(0, units[slot + 1].facing);
					}

					found = 1;
				}
			}

			if (units[0].state == 15) {

				menuIndex3 = 2; 
				lives = 0;
				switch (units[0].kind) { 
				case 0: 
					startScreen(6, 0);
					break;
				case 1: 
					startScreen(7, 0);
					break;
				case 2: 
					startScreen(8, 0);
					break;
				default:
					break;
				}
			}

			// The turn ends when no enemy is attacking and the hero is idle. loopCount counts down
			// but never drops below 0.
			if (found == 0 && units[0].state == 0) {

				lives = 0;
				if (0 < loopCount) {
					loopCount--;
				}
				menuIndex3 = 0;
				playSoundOnce(1);
			}
		}

		if (units[0].state == 4) {
			updateSlotTimer(); 
		} else if (units[0].state == 9) {
			updateSlotReels(); 
		}
	}

	private void drawSelector(Graphics graphics) {
		if (checkSelector != hashKey(encodedStrings[5]) - timeBase) {
			return;
		}

		// centre the frame on (38, 42)
		int x = 38 - (Metrics.frameRects[currentRoom * 3 + menuIndex3][2] >> 1);

		int y = 42 - (Metrics.frameRects[currentRoom * 3 + menuIndex3][3] >> 1);

		GameUtil.drawFrame(graphics, 4,
				Metrics.frameRects[currentRoom * 3 + menuIndex3][0], 
				Metrics.frameRects[currentRoom * 3 + menuIndex3][1], 
				Metrics.frameRects[currentRoom * 3 + menuIndex3][2], 
				Metrics.frameRects[currentRoom * 3 + menuIndex3][3], 
				0, x, y, 20);
	}

	private void drawPortrait(Graphics graphics, int x, int y) {
		if (guardToken18 != hashKey(encodedStrings[18]) - timeBase) {
			return;
		}
		// The portrait row is chosen by hero kind, 32 pixels per row.
		GameUtil.drawFrame(graphics, 51, 0, 32 * units[0].kind, 51, 32, 0, x, y, 20); 
	}

	private void drawStatusPanel(Graphics graphics) {

		if (guardToken0 != hashKey(encodedStrings[0]) - timeBase) {
			return;
		}
		GameUtil.fillRect(0, 0, 240, 89, 0);

		drawButton(graphics, units[0].kind, 62, 56);

		drawNumber(0, graphics, actionPoints[units[0].kind], 99
				+ camera.offsetX, 66 + camera.offsetY);
		drawCursor2(graphics, 113, 66);
		drawNumber(0, graphics, atkBonus[units[0].kind]
				+ bonusPoints[units[0].kind], 99 + camera.offsetX + 21, 66
				+ camera.offsetY); 

		drawSelector(graphics); 
		GameUtil.drawFrame(graphics, 22, 0, 0, 240, 89, 0, 0, 0, 20);
		drawPortrait(graphics, 104, 15);
		drawNumber(0, graphics, attackValues[units[0].kind], 204
				+ camera.offsetX, 14 + camera.offsetY); 
		drawNumber(0, graphics, bufferC[units[0].kind], 204
				+ camera.offsetX, 33 + camera.offsetY); 

		int barWidth;

		// The missing health is scaled to a 135-pixel bar that grows leftwards from x 227. For
		// example, with a maximum of 40 and current 10, (40 - 10) * 135 / 40 = 101. A negative
		// current value is capped at 135. The hero's bufferE value must not be 0.
		if ((barWidth = (bufferE[units[0].kind] - bufferD[units[0].kind])
				* 135 / bufferE[units[0].kind]) > 135) {
			barWidth = 135;
		}

		GameUtil.fillRect(227 - barWidth, 50, barWidth, 5, 16711680);

		drawNumber(0, graphics, attackPower2, 202 + camera.offsetX, 64
				+ camera.offsetY);

		// Reading bonusA[currentLevel - 1] requires currentLevel to be at least 1.
		if (bonusA[currentLevel - 1] > -1) {
			// The blink flips only on frames drawn while tickCount is a multiple of 5.
			if (GameUtil.tickCount % 5L == 0L) {
				blinkOn = !blinkOn;
			}
			if (blinkOn) {

				drawCell(graphics, 7, 164, 56
						- Metrics.labelOffset); 
			}
		}
	}

	private void drawObjects(Graphics graphics) {

		if (guardToken3 != hashKey(encodedStrings[3]) - timeBase) {
			return;
		}
		for (int slot = 0; slot < 12; slot++) {
			// Object kinds 4, 5 and 6 are shown only for heroes 0, 1 and 2 respectively.
			if (layoutTable[slot] != -1
					&& ((layoutTable[slot] != 4 || units[0].kind == 0)
							&& (layoutTable[slot] != 5 || units[0].kind == 1) && (layoutTable[slot] != 6 || units[0].kind == 2))) {
				// zone is the tens digit of the level's bonusA value. For example, 23 gives 2.
				int zone = bonusA[currentLevel - 1] / 10;

				// Kind 7 shows only when zone matches the hero, or when zone is 3. Kind 0 shows
				// only while dirty2 is set.
				if ((layoutTable[slot] != 7 || zone == units[0].kind || zone == 3) && (layoutTable[slot] != 0 || dirty2)) {
					int sx = objectCellX[slot] * TileMap.tileWidth - camera.offsetX;
					int sy = objectCellY[slot] * TileMap.tileHeight - camera.offsetY;

					if (layoutTable[slot] == 2) {
						drawSlot(graphics, slot, layoutTable[slot], sx, sy);
					} else {
						drawCell(graphics, layoutTable[slot], sx, sy);
					}
				}
			}
		}
	}

	private void drawUnit(Graphics graphics, int unit) {

		if (guardToken16 != hashKey(encodedStrings[16]) - timeBase) {
			return;
		}

		int drawY;

		drawY = units[unit].pixelY + TileMap.tileHeight
				- camera.offsetY + Metrics.labelOffset; 

		units[unit].paint(graphics, units[unit].pixelX + TileMap.tileWidth / 2
				- camera.offsetX, drawY);

		// Only states 0, 2 and 5 advance the animation frame here.
		if (units[unit].state == 5 || units[unit].state == 2 || units[unit].state == 0) {
			units[unit].redraw = true;
			units[unit].animate(); 
		}
	}
}

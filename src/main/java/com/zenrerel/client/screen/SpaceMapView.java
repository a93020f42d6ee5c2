package com.zenrerel.client.screen;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.asteroid.AsteroidField;
import com.zenrerel.content.asteroid.AsteroidSize;
import com.zenrerel.network.SpaceMapPayload;
import com.mojang.blaze3d.platform.NativeImage;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The space-map texture and its view transform: pan and zoom over the
 * 288-px field, the baked starfield with its asteroids, and the overlays
 * drawn on top of it (hover, queue, analysis, reveal flash, depletion bars).
 * The texture is baked from a {@link SpaceMapPayload} and re-baked only when
 * the asteroid signature changes.
 */
final class SpaceMapView {
	private static final Identifier TEXTURE = ZenreRel.rl("dynamic/quarry_space");

	/** How many distinct ores the tooltip lists, most plentiful first. */
	private static final int ORE_LINES = 8;
	/** How many distinct rock variants the tooltip lists. */
	private static final int ROCK_LINES = 6;
	/** Minimum share a host rock needs to tint the asteroid surface. */
	private static final float MIN_TINT_SHARE = 0.005f;

	private static final int FIELD = 288;
	/** Zoom factor; 1 shows the whole field, zooming in shrinks the viewport and panning slides it. */
	private double zoom = 1;
	private double viewX;
	private double viewY;
	private static final double MAX_ZOOM = 4;
	/** Zoom factor per scroll step. */
	private static final double ZOOM_STEP = 1.25;

	private static final int SMALL_RADIUS = 6;
	private static final int MEDIUM_RADIUS = 8;
	private static final int LARGE_RADIUS = 11;

	private static final int QUEUED = 0xFF00E5FF;
	/** Under-cursor tint; translucent white, so the rock colors stay visible. */
	private static final int HOVER = 0x60FFFFFF;
	private static final int BAR_BACK = 0xC0000000;
	private static final int BAR_FILL = 0xFF46D2E0;
	/** Analysis colors. */
	private static final int SCAN = 0x46D2E0;
	private static final int SCAN_BRIGHT = 0xB8F6FF;
	/** The picked state: amber. */
	private static final int PICKED = 0xFFC84A;
	/** Color of a stalled analysis. */
	private static final int STALLED = 0xFF7A2A;
	/** The surface colors of a body whose rock is not known yet. */
	private static final int UNKNOWN_LIGHT = 0x5C6370;
	private static final int UNKNOWN_DARK = 0x464C57;

	/** Duration of the analysis-complete flash. */
	private static final long FLASH_MS = 1000;

	private static final NumberFormat NUMBERS = NumberFormat.getIntegerInstance(Locale.ROOT);

	private final int size;

	private List<SpaceMapPayload.AsteroidInfo> asteroids = List.of();
	@Nullable
	private DynamicTexture texture;
	private String bakedKey = "";
	/** Start time of the completion flash per asteroid id. */
	private final Map<Integer, Long> flashes = new HashMap<>();
	/** Ids we have seen unanalyzed — the completion beat fires for these. */
	private final Set<Integer> unanalyzed = new HashSet<>();
	/** The last analyzing id seen, to spot a scan completing (or being cancelled). */
	private int lastAnalyzing = -1;

	SpaceMapView(int size) {
		this.size = size;
	}

	boolean hasData() {
		return texture != null;
	}

	@Nullable
	NativeImage pixels() {
		return texture == null ? null : texture.getPixels();
	}

	List<SpaceMapPayload.AsteroidInfo> asteroids() {
		return asteroids;
	}

	/**
	 * Adopt fresh map data and re-bake the texture only when the signature
	 * (ids, seeds and part counts) changes; counter-only updates leave it alone.
	 */
	void set(SpaceMapPayload payload) {
		asteroids = payload.asteroids();
		var signature = new StringBuilder();
		long now = System.currentTimeMillis();
		for (var a : asteroids) {
			signature.append(a.id()).append(':').append(a.seed())
					.append(':').append(a.parts().size()).append(';');
			// remove() is true only for an id first seen unanalyzed, so an asteroid that arrives
			// already analyzed never flashes.
			if (a.analyzed() && unanalyzed.remove(a.id())) {
				// putIfAbsent keeps a start time already set by render() when the scan ended, so
				// the same flash is not restarted.
				flashes.putIfAbsent(a.id(), now); // first beat, exactly once
			} else if (!a.analyzed()) {
				unanalyzed.add(a.id());
			}
		}
		// A null texture forces a bake even when the signature matches, as after release(), which
		// drops the texture but keeps bakedKey.
		if (texture == null || !signature.toString().equals(bakedKey)) {
			bakedKey = signature.toString();
			bake();
		}
	}

	/** Release the GPU texture, so {@link #render} never touches a freed one. */
	void release() {
		if (texture != null) {
			Minecraft.getInstance().getTextureManager().release(TEXTURE);
			texture = null;
		}
	}

	private void bake() {
		if (texture == null) {
			// Created once at the field size and reused by every later bake.
			texture = new DynamicTexture("ender_laser_quarry_space", FIELD, FIELD, true);
			Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
		}
		var image = texture.getPixels();
		// Drop cached skin data before repainting.
		AsteroidSkin.clearCache();
		// drawSpace writes every pixel, which wipes the previous bake's asteroids before the new
		// ones are drawn.
		drawSpace(image);
		for (var a : asteroids) {
			drawAsteroid(image, a);
		}
		// Pixel edits reach the GPU only on upload.
		texture.upload();
	}

	/** The background: a faint nebula haze with scattered stars. */
	private void drawSpace(NativeImage image) {
		for (int y = 0; y < FIELD; y++) {
			for (int x = 0; x < FIELD; x++) {
				// Two noises in [0, 1] multiplied, so the haze stays faint: red stays in 6..16,
				// green 8..34, blue 14..44.
				float nebula = smoothNoise(x / 37f, y / 37f, 11)
						* smoothNoise(x / 17f + 5, y / 17f, 23);
				int r = 6 + (int) (10 * nebula);
				int g = 8 + (int) (26 * nebula);
				int b = 14 + (int) (30 * nebula);
				// Sparse star field; hash-based so the bake is seedless and stable.
				int stars = hash(x, y, 7) & 1023;
				if (stars < 6) {
					int light = 120 + (hash(x, y, 9) & 127);
					r = light;
					g = light;
					b = Math.min(255, light + 30);
				} else if (stars < 10) {
					r += 30;
					g += 34;
					b += 40;
				}
				image.setPixelABGR(x, y, abgr(r, g, b));
			}
		}
	}

	private void drawAsteroid(NativeImage image, SpaceMapPayload.AsteroidInfo a) {
		int cx = centerX(a);
		int cy = centerY(a);
		int radius = radius(a);
		long seed = a.seed();

		// Surface tint from the rock mix: up to two notable non-plain hosts,
		// otherwise the first other rock's color.
		var tint = new ArrayList<Integer>();
		var stone = new ArrayList<Integer>();
		for (var part : a.parts()) {
			var state = Block.stateById(part.stateId());
			int color = state.getMapColor(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).col;
			if (part.ore()) continue;
			// At most two tint colors, each from a host rock that is not stone or deepslate and
			// has at least a 0.5% share.
			if (part.host() && !isPlainRock(state) && part.share() >= MIN_TINT_SHARE && tint.size() < 2) {
				tint.add(color);
			} else if (stone.isEmpty()) {
				stone.add(color);
			}
		}
		List<Integer> palette = new ArrayList<>(tint);
		if (palette.size() < 2) {
			// With no non-ore parts at all, a fixed gray keeps the palette from ever being empty.
			palette.addAll(stone.isEmpty() ? List.of(0x707070) : stone);
		}
		// The surface skin is per biome.
		var skin = AsteroidSkin.of(a.biome());
		// Unknown rock overrides both the palette and the skin, so an unanalyzed body reveals
		// nothing.
		if (!knowsRock(a)) {
			palette = List.of(UNKNOWN_LIGHT, UNKNOWN_DARK);
			skin = AsteroidSkin.NONE;
		}

		// Pseudo-random shape: three outline phases and a few crater discs.
		float p1 = (seed & 0xFF) / 40f;
		float p2 = ((seed >> 8) & 0xFF) / 40f;
		float p3 = ((seed >> 16) & 0xFF) / 40f;
		int craterCount = 2 + a.size().ordinal(); // larger rocks get more craters
		float[][] craters = new float[craterCount][3];
		for (int i = 0; i < craterCount; i++) {
			// Each crater reads its own bit window of the seed; the angle and distance windows
			// overlap.
			float ang = (((seed >> (20 + i * 5)) & 0x1F) / 31f) * Mth.TWO_PI;
			float dist = 0.25f + 0.45f * (((seed >> (24 + i * 3)) & 7) / 7f);
			craters[i][0] = cx + Mth.cos(ang) * dist * radius;
			craters[i][1] = cy + Mth.sin(ang) * dist * radius;
			craters[i][2] = radius * (0.30f - 0.04f * a.size().ordinal());
		}

		// About one in four large asteroids wears a ring, painted in two passes:
		// the back arc before the body, the front arc over it.
		boolean ringed = a.size() == AsteroidSize.LARGE && (seed & 3) == 0;
		if (ringed) {
			drawRing(image, cx, cy, radius, palette.get(0), true);
		}

		// The scan box is the base radius plus 2; the loop checks each pixel against the wobbling
		// outline.
		int pad = radius + 2;
		for (int py = cy - pad; py <= cy + pad; py++) {
			for (int px = cx - pad; px <= cx + pad; px++) {
				// Bodies near the field border are clipped here rather than wrapped.
				if (px < 0 || py < 0 || px >= FIELD || py >= FIELD) continue;
				float dx = px + 0.5f - cx;
				float dy = py + 0.5f - cy;
				float dist = Mth.sqrt(dx * dx + dy * dy);
				float ang = (float) Math.atan2(dy, dx);
				float edge = radius * (1f + 0.09f * Mth.sin(ang + p1)
						+ 0.06f * Mth.sin(2 * ang + p2)
						+ 0.05f * Mth.sin(3 * ang + p3));
				if (dist > edge) continue;

				float slab = smoothNoise(px / 6f + p1, py / 6f + p2, (int) seed);
				var pixel = skin.paint(px, py, dy / edge, (int) seed,
						palette.get(Math.min(palette.size() - 1, slab < 0.68f ? 0 : 1)));
				int color = pixel.color();
				// Light from the upper left over a dome; covered pixels get a
				// flatter light and no craters.
				float nz = Mth.sqrt(Math.max(0, 1 - dist / edge * (dist / edge)));
				float light = 0.45f + 0.75f * Math.max(0, (-0.55f * dx - 0.6f * dy) / edge + 0.6f * nz);
				// Maps the normal light range 0.45..1.2 onto 0.72..1.12 for covered pixels.
				if (pixel.covered()) light = 0.72f + 0.40f * (light - 0.45f) / 0.75f;
				for (float[] crater : pixel.covered() ? new float[0][] : craters) {
					float cd = Mth.sqrt((px + 0.5f - crater[0]) * (px + 0.5f - crater[0])
							+ (py + 0.5f - crater[1]) * (py + 0.5f - crater[1]));
					if (cd < crater[2]) light *= 0.72f;
					else if (cd < crater[2] + 0.8f) light *= 1.12f; // rim catching light
				}
				if (dist > edge - 1f) light *= 0.55f; // darkened limb
				if (pixel.glow()) light = Math.max(light, 1f); // glowing pixels stay at least fully lit
				// Quantize the light to sixths for a banded look.
				light = Math.round(light * 6) / 6f;
				image.setPixelABGR(px, py, shade(color, light));
			}
		}
		if (ringed) {
			drawRing(image, cx, cy, radius, palette.get(0), false);
		}
	}

	/** Paints the back or front arc of a tilted ring ellipse (radii 1.7R and
	 *  0.42R): the back arc is darker and drawn under the body, the front arc over it. */
	private void drawRing(NativeImage image, int cx, int cy, int radius, int color, boolean far) {
		float a = radius * 1.7f;              // x radius
		float b = radius * 0.42f;             // y radius
		// Points are plotted, not joined, so the ring is a dotted ellipse.
		int segments = 160;
		for (int i = 0; i < segments; i++) {
			float t = (i / (float) segments) * Mth.TWO_PI;
			float sy = Mth.sin(t);            // <0 = far/back, >0 = near/front
			// Screen y grows downward, so points with negative sine sit above the center and count
			// as the far side.
			boolean isFar = sy < 0;
			if (isFar != far) continue;
			int x = Math.round(cx + Mth.cos(t) * a);
			int y = Math.round(cy + sy * b - Mth.cos(t) * b * 0.4f); // skew for the tilt
			if (x < 0 || y < 0 || x >= FIELD || y >= FIELD) continue;
			image.setPixelABGR(x, y, shade(color, far ? 0.6f : 1.05f));
		}
	}

	/** Plain stone and deepslate, or a host rock with a notable share; the
	 *  tooltip lists these rocks first. */
	private static boolean isOwnRock(SpaceMapPayload.Part part) {
		var state = Block.stateById(part.stateId());
		return isPlainRock(state) || (part.host() && part.share() >= MIN_TINT_SHARE);
	}

	/** Plain stone and deepslate, which never tint the surface. */
	private static boolean isPlainRock(BlockState state) {
		return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE);
	}

	/** The analysis state shown on the map: the asteroid being analyzed, its
	 *  progress, whether it is stalled, and the picked asteroid. */
	record Analysis(int analyzingId, float progress, boolean stalled, int pickedId) {
		static final Analysis NONE = new Analysis(-1, 0, false, -1);
	}

	void render(GuiGraphicsExtractor g, Font font, int x0, int y0, List<Integer> queue,
			boolean running, double mouseX, double mouseY, Analysis analysis) {
		// Blit the visible window of the texture to its on-screen rect:
		// the whole square stretched to `size` until zooming cuts in.
		int left = x0 + screen(0, viewX);
		int top = y0 + screen(0, viewY);
		// The whole 288-px texture is stretched over the zoomed rect, so its left and top may go
		// negative. With size 144, zoom 2 and viewX 72, left is x0 - 72 and the width is 288.
		g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, left, top,
				0, 0,
				(x0 + screen(FIELD, viewX)) - left, (y0 + screen(FIELD, viewY)) - top,
				FIELD, FIELD, FIELD, FIELD);

		long now = System.currentTimeMillis();

		// A scan just ended or was cancelled: flash the asteroid it was on.
		if (lastAnalyzing != -1 && analysis.analyzingId() != lastAnalyzing) {
			flashes.putIfAbsent(lastAnalyzing, now);
		}
		lastAnalyzing = analysis.analyzingId();

		// Shared pulse for the picked brackets and the current target's outline.
		float pulse = 0.5f + 0.5f * (float) Math.sin(now / 150.0);

		// Hover is suppressed while running.
		var hover = running ? null : asteroidAt(mouseX - x0, mouseY - y0);

		for (var a : asteroids) {
			int cx = x0 + screen(centerX(a), viewX);
			int cy = y0 + screen(centerY(a), viewY);
			int r = screenRadius(a) + 2;
			// Identity comparison works because hover comes from this same list.
			if (a == hover) {
				g.fill(cx - r, cy - r, cx + r + 1, cy + r + 1, HOVER);
			}
			if (a.id() == analysis.analyzingId()) {
				renderAnalyzing(g, cx, cy, r, analysis, now);
			} else if (a.id() == analysis.pickedId() && !a.analyzed()) {
				// The picked, not yet analyzed asteroid wears pulsing amber brackets.
				int alpha = (int) (0x90 + 0x6F * pulse);
				brackets(g, cx, cy, r + 1, 3, alpha << 24 | PICKED);
			} else if (!knowsRock(a) && r >= 6) {
				// Unknown bodies large enough on screen show a "?".
				g.text(font, "?", cx - 2, cy - 4, 0x90C8D0DC, false);
			}
			var flash = flashes.get(a.id());
			if (flash != null) {
				float t = (now - flash) / (float) FLASH_MS;
				if (t >= 1) {
					flashes.remove(a.id());
				} else {
					renderFlash(g, cx, cy, r, t);
				}
			}
			if (a.remaining() < a.total()) {
				int width = 2 * r;
				int x = cx - r;
				int y = cy + r + 2;
				g.fill(x, y, x + width, y + 2, BAR_BACK);
				// Math.max keeps at least one pixel even at zero remaining. With r 8 (width 16),
				// three quarters remaining fills 12 px.
				g.fill(x, y, x + Math.max(1, (int) ((double) width * a.remaining() / a.total())), y + 2, BAR_FILL);
			}
			// Position 0 is the current target; the label shows it 1-based.
			int position = queue.indexOf(a.id());
			if (position >= 0) {
				// The current target breathes while the drill runs.
				int color = (position == 0 && running)
						? (0x80 + (int) (0x7F * pulse)) << 24 | 0x00E5FF : QUEUED;
				g.outline(cx - r, cy - r, 2 * r + 1, 2 * r + 1, color);
				g.text(font, String.valueOf(position + 1), cx + r - 3, cy - r - 3, 0xFFFFFFFF, true);
			}
		}
	}

	/**
	 * The analysis overlay: blinking brackets when stalled; otherwise
	 * tightening brackets, a sweeping scan line and rising motes. A ring of
	 * dots around the body shows the progress in both cases.
	 */
	private static void renderAnalyzing(GuiGraphicsExtractor g, int cx, int cy, int r,
			Analysis analysis, long now) {
		boolean stalled = analysis.stalled();
		int color = stalled ? STALLED : SCAN;
		if (stalled) {
			// A slow blink.
			int alpha = (now / 400) % 2 == 0 ? 0xF0 : 0x50;
			brackets(g, cx, cy, r + 1, 3, alpha << 24 | color);
		} else {
			// Brackets that repeatedly close in toward the body.
			float phase = (now % 1100) / 1100f;
			// The inset shrinks from 3 px to 0 over each 1.1 s cycle.
			int inset = Math.round(3f * (1f - phase * phase));
			brackets(g, cx, cy, r + 1 + inset, 3, 0xF0000000 | color);

			// A scan line sweeping up and down the body, with a fading trail.
			int reach = r - 1;
			double sweep = Math.sin(now / 260.0);
			int dy = (int) Math.round(sweep * reach);
			// cos is the slope of sin, so this puts the trail behind the line's motion.
			int dir = Math.cos(now / 260.0) >= 0 ? -1 : 1;
			for (int offset = 2; offset >= 0; offset--) {
				int y = cy + dy + dir * offset;
				// Half-chord of a circle of radius reach at this row.
				int half = (int) Math.sqrt(Math.max(0, reach * reach - (y - cy) * (y - cy)));
				int alpha = offset == 0 ? 0xE8 : offset == 1 ? 0x70 : 0x30;
				g.fill(cx - half, y, cx + half + 1, y + 1,
						alpha << 24 | (offset == 0 ? SCAN_BRIGHT : SCAN));
			}
			// Motes rising off the surface, drifting sideways.
			for (int i = 0; i < 6; i++) {
				// A 60-step life of 16 ms steps, about 0.96 s; the 37-step offsets stagger the six
				// motes.
				long life = (now / 16 + i * 37L) % 60;
				float t = life / 60f;
				// n counts lives, so each new life hashes a fresh start angle.
				int n = (int) ((now / 16 + i * 37L) / 60);
				// The angle lies in [-π, 0], so motes start on the upper half.
				float angle = (hash(i, n, 5) & 255) / 255f * Mth.PI - Mth.PI;
				int x = cx + Math.round(Mth.cos(angle) * (r * 0.7f) + Mth.sin(t * 9 + i) * 1.2f);
				int y = cy + Math.round(Mth.sin(angle) * (r * 0.5f) - t * (r + 12));
				int alpha = (int) (0xE0 * (1 - t));
				g.fill(x, y, x + 1, y + 1, alpha << 24 | SCAN_BRIGHT);
			}
		}

		// Progress as a filling ring of dots around the body.
		int dots = 24;
		int ring = r + 5;
		// Progress 0.5 lights 12 of 24 dots; the last lit dot is drawn brightest.
		int lit = (int) (analysis.progress() * dots);
		for (int i = 0; i < dots; i++) {
			// Dots start at the top and run clockwise on screen.
			double angle = -Math.PI / 2 + i * 2 * Math.PI / dots;
			int x = cx + (int) Math.round(Math.cos(angle) * ring);
			int y = cy + (int) Math.round(Math.sin(angle) * ring);
			int dot = i < lit ? (i == lit - 1 ? 0xFFB8F6FF : 0xE0000000 | color) : 0x38FFFFFF;
			g.fill(x, y, x + 1, y + 1, dot);
		}
	}

	/**
	 * The completion flash: a fading white disc over the body and an
	 * expanding ring of dots; {@code t} runs from 0 to 1.
	 */
	private static void renderFlash(GuiGraphicsExtractor g, int cx, int cy, int r, float t) {
		// Quadratic fade from 0xD0 alpha down to 0.
		int fade = (int) (0xD0 * (1 - t) * (1 - t));
		int body = Math.max(2, r - 1);
		for (int dy = -body; dy <= body; dy++) {
			int half = (int) Math.sqrt(Math.max(0, body * body - dy * dy));
			g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, fade << 24 | 0xFFFFFF);
		}
		// The ring grows from r + 2 to r + 18 over the flash.
		int ring = Math.round(r + 2 + t * 16);
		int alpha = (int) (0xF0 * (1 - t));
		for (int i = 0; i < 48; i++) {
			double angle = i * 2 * Math.PI / 48;
			int x = cx + (int) Math.round(Math.cos(angle) * ring);
			int y = cy + (int) Math.round(Math.sin(angle) * ring);
			g.fill(x, y, x + 1, y + 1, alpha << 24 | (t < 0.4f ? 0xFFFFFF : SCAN_BRIGHT));
			g.fill(x + 1, y, x + 2, y + 1, (alpha / 2) << 24 | SCAN_BRIGHT);
		}
	}

	/** Corner brackets around a square of half-size {@code reach}. */
	private static void brackets(GuiGraphicsExtractor g, int cx, int cy, int reach, int len, int color) {
		// Right and bottom are inclusive, so the box spans cx - reach through cx + reach.
		int l = cx - reach;
		int rr = cx + reach;
		int t = cy - reach;
		int b = cy + reach;
		g.fill(l, t, l + len, t + 1, color);
		g.fill(l, t, l + 1, t + len, color);
		g.fill(rr - len + 1, t, rr + 1, t + 1, color);
		g.fill(rr, t, rr + 1, t + len, color);
		g.fill(l, b, l + len, b + 1, color);
		g.fill(l, b - len + 1, l + 1, b + 1, color);
		g.fill(rr - len + 1, b, rr + 1, b + 1, color);
		g.fill(rr, b - len + 1, rr + 1, b + 1, color);
	}

	/** The asteroid under a space-area-relative point, nearest center wins. */
	@Nullable
	SpaceMapPayload.AsteroidInfo asteroidAt(double x, double y) {
		SpaceMapPayload.AsteroidInfo best = null;
		double bestDist = Double.MAX_VALUE;
		for (var a : asteroids) {
			// The view transform, not field coordinates: the map scrolls.
			double dx = x - screen(centerX(a), viewX);
			double dy = y - screen(centerY(a), viewY);
			double dist = dx * dx + dy * dy;
			// The hit area is 3 px wider than the drawn radius.
			int r = screenRadius(a) + 3;
			// Strict < keeps the earlier asteroid when two centers are equally near.
			if (dist <= r * r && dist < bestDist) {
				best = a;
				bestDist = dist;
			}
		}
		return best;
	}

	/**
	 * Tooltip lines: size and biome, remaining blocks, then for analyzed
	 * asteroids the rocks and ores with their shares and the survey state.
	 * {@code Ctrl} lists all rocks, {@code Shift} all ores.
	 */
	static List<Component> tooltip(SpaceMapPayload.AsteroidInfo a) {
		var lines = new ArrayList<Component>();
		var biome = a.biome();
		lines.add(Component.translatable("gui.ender_laser_quarry.asteroid." + a.size().key(),
				Component.translatable("biome." + biome.getNamespace() + "." + biome.getPath())));
		lines.add(Component.translatable("gui.ender_laser_quarry.asteroid.remaining",
				NUMBERS.format(a.remaining()), NUMBERS.format(a.total()),
				Math.round(100d * a.remaining() / Math.max(1L, a.total())))
				.withStyle(ChatFormatting.AQUA));
		if (!a.analyzed()) {
			lines.add(Component.translatable(a.stale()
							? "gui.ender_laser_quarry.asteroid.stale"
							: "gui.ender_laser_quarry.asteroid.unknown")
					.withStyle(a.stale() ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
			return lines;
		}

		// Rocks before ores: own rocks first, then by share, largest first.
		var rocks = a.parts().stream().filter(p -> !p.ore())
				.sorted(Comparator.comparingInt((SpaceMapPayload.Part p) -> isOwnRock(p) ? 0 : 1)
						.thenComparing(SpaceMapPayload.Part::share, Comparator.reverseOrder()))
				.toList();
		int rockRows = Minecraft.getInstance().hasControlDown() ? rocks.size() : Math.min(rocks.size(), ROCK_LINES);
		// Whether any listed share is shown in ppm, which adds a note line.
		boolean anyPpm = false;
		for (int i = 0; i < rockRows; i++) {
			lines.add(partLine(rocks.get(i), ChatFormatting.GRAY));
			anyPpm |= isPerMillion(rocks.get(i).share());
		}
		if (rockRows < rocks.size()) {
			lines.add(Component.translatable("gui.ender_laser_quarry.asteroid.more_rocks",
					rocks.size() - rockRows).withStyle(ChatFormatting.DARK_GRAY));
		}

		// Ores; deepslate variants fold into the plain ore, and the plain
		// variant's block names the line when both were found.
		var ores = new LinkedHashMap<String, float[]>();
		var blocks = new LinkedHashMap<String, Block>();
		for (var part : a.parts()) {
			if (!part.ore()) continue;
			var block = Block.stateById(part.stateId()).getBlock();
			var id = BuiltInRegistries.BLOCK.getKey(block);
			// Only the path loses "deepslate_", so "minecraft:deepslate_iron_ore" and
			// "minecraft:iron_ore" share one key.
			String ore = id.getNamespace() + ":" + id.getPath().replace("deepslate_", "");
			// Shares of the folded variants add up.
			ores.computeIfAbsent(ore, k -> new float[1])[0] += part.share();
			// The first variant names the line until a non-deepslate variant arrives and takes its
			// place.
			if (!blocks.containsKey(ore) || !id.getPath().contains("deepslate")) {
				blocks.put(ore, block);
			}
		}
		var oreKeys = new ArrayList<>(ores.keySet());
		// Largest share first; the sort is stable, so equal shares keep first-seen order.
		oreKeys.sort((k1, k2) -> Float.compare(ores.get(k2)[0], ores.get(k1)[0]));
		int oreRows = Minecraft.getInstance().hasShiftDown() ? oreKeys.size() : Math.min(oreKeys.size(), ORE_LINES);
		for (int i = 0; i < oreRows; i++) {
			lines.add(shareLine(ores.get(oreKeys.get(i))[0], blocks.get(oreKeys.get(i)), ChatFormatting.GOLD));
			anyPpm |= isPerMillion(ores.get(oreKeys.get(i))[0]);
		}
		if (oreRows < oreKeys.size()) {
			lines.add(Component.translatable("gui.ender_laser_quarry.asteroid.more_ores",
					oreKeys.size() - oreRows).withStyle(ChatFormatting.DARK_GRAY));
		}
		if (oreKeys.isEmpty()) {
			lines.add(Component.translatable("gui.ender_laser_quarry.asteroid.no_ores").withStyle(ChatFormatting.DARK_GRAY));
		}
		if (anyPpm) {
			lines.add(Component.translatable("gui.ender_laser_quarry.asteroid.ppm_note")
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		// Survey line: still running while fewer than the full samples are in.
		lines.add(Component.translatable(a.samples() < a.fullSamples()
						? "gui.ender_laser_quarry.asteroid.survey_running"
						: "gui.ender_laser_quarry.asteroid.survey",
				a.samples(), a.fullSamples()).withStyle(ChatFormatting.DARK_GRAY));
		return lines;
	}

	/** Whether the asteroid's rock is known: analyzed and with parts. */
	private static boolean knowsRock(SpaceMapPayload.AsteroidInfo a) {
		return a.analyzed() && !a.parts().isEmpty();
	}

	private static Component partLine(SpaceMapPayload.Part part, ChatFormatting color) {
		return shareLine(part.share(), Block.stateById(part.stateId()).getBlock(), color);
	}

	/** Whether a share is below 0.01% and is shown in parts per million. */
	private static boolean isPerMillion(float share) {
		return share < 0.0001f;
	}

	/**
	 * One share line: whole percent from 1% up, two decimals down to 0.01%,
	 * parts per million below that, followed by the block name.
	 */
	private static Component shareLine(float share, Block block, ChatFormatting color) {
		String text;
		// Shares are fractions: 0.25 shows "25%", 0.005 shows "0.50%", 0.00005 shows "50 ppm".
		if (share >= 0.01f) {
			text = String.format(Locale.ROOT, "%.0f%%", share * 100f);
		} else if (!isPerMillion(share)) {
			text = String.format(Locale.ROOT, "%.2f%%", share * 100f);
		} else {
			long ppm = Math.round(share * 1_000_000d);
			// Anything that rounds below one ppm, such as 4e-7, shows as "<1 ppm".
			text = ppm < 1 ? "<1 ppm" : ppm + " ppm";
		}
		return Component.literal(" " + text + " ")
				.withStyle(ChatFormatting.DARK_GRAY).append(block.getName().withStyle(color));
	}

	/** @return the current zoom factor (1 = unzoomed). */
	double zoom() {
		return zoom;
	}

	/** Visible window span in field units. */
	private double viewSize() {
		return FIELD / zoom;
	}

	private int screen(double field, double viewStart) {
		// Field to screen pixels. With size 144, zoom 2 (span 144), field 100 and viewStart 50
		// this gives 50.
		return (int) Math.round((field - viewStart) * size / viewSize());
	}

	private int screenRadius(SpaceMapPayload.AsteroidInfo a) {
		return (int) Math.round(radius(a) * size / viewSize());
	}

	/** Zoom by wheel rotation, anchored at the cursor (space-area-relative). */
	void scroll(double localX, double localY, double delta) {
		// The field point under the cursor must be taken before zoom changes, because viewSize()
		// depends on zoom.
		double fieldX = viewX + localX * viewSize() / size;
		double fieldY = viewY + localY * viewSize() / size;
		// A fractional delta scales by a fractional step; two whole steps from 1 give 1.5625. The
		// result stays within 1..4.
		this.zoom = Mth.clamp(zoom * Math.pow(ZOOM_STEP, delta), 1, MAX_ZOOM);
		// Keep the field point under the cursor in place.
		this.viewX = fieldX - localX * viewSize() / size;
		this.viewY = fieldY - localY * viewSize() / size;
		clampView();
	}

	/** Pan by a drag (space-area-relative pixels). */
	void pan(double dragX, double dragY) {
		// Subtracting makes the map follow the drag: dragging right moves the window left.
		this.viewX -= dragX * viewSize() / size;
		this.viewY -= dragY * viewSize() / size;
		clampView();
	}

	/** Keeps the viewport inside the field. */
	private void clampView() {
		// At zoom 1 the span is 288, so max is 0 and the view is pinned; at zoom 4 the span is 72
		// and the view may start anywhere in 0..216.
		double max = FIELD - viewSize();
		viewX = Mth.clamp(viewX, 0, max);
		viewY = Mth.clamp(viewY, 0, max);
	}

	private static int centerX(SpaceMapPayload.AsteroidInfo a) {
		// Asteroid positions use a 0..1000 grid mapped onto the 288-px field with truncating
		// integer math: 500 gives 144, 999 gives 287.
		return a.x() * FIELD / AsteroidField.MAP_UNITS;
	}

	private static int centerY(SpaceMapPayload.AsteroidInfo a) {
		return a.y() * FIELD / AsteroidField.MAP_UNITS;
	}

	private static int radius(SpaceMapPayload.AsteroidInfo a) {
		return switch (a.size()) {
			case SMALL -> SMALL_RADIUS;
			case MEDIUM -> MEDIUM_RADIUS;
			case LARGE -> LARGE_RADIUS;
		};
	}

	/** Multiply the color's channels by light (> 1 brightens). Takes
	 *  0xRRGGBB and returns an opaque ABGR pixel. */
	private static int shade(int rgb, float light) {
		int r = Mth.clamp((int) ((rgb >> 16 & 0xFF) * light), 0, 255);
		int g = Mth.clamp((int) ((rgb >> 8 & 0xFF) * light), 0, 255);
		int b = Mth.clamp((int) ((rgb & 0xFF) * light), 0, 255);
		return abgr(r, g, b);
	}

	/** Channels to a NativeImage pixel (ABGR order, opaque alpha). */
	private static int abgr(int r, int g, int b) {
		// NativeImage pixels hold red in the low byte.
		return 0xFF000000 | (Mth.clamp(b, 0, 255) << 16)
				| (Mth.clamp(g, 0, 255) << 8) | Mth.clamp(r, 0, 255);
	}

	/** Deterministic integer hash to [0, 2^31). */
	static int hash(int x, int y, int salt) {
		int h = x * 374761393 + y * 668265263 + salt * 1274126177;
		h = (h ^ (h >>> 13)) * 1274126177;
		// The mask clears the sign bit; the multiplications overflow and wrap on purpose.
		return (h ^ (h >>> 16)) & 0x7FFFFFFF;
	}

	/** Bilinear-smoothed value noise in [0, 1]. */
	static float smoothNoise(float x, float y, int salt) {
		// floor rather than a cast keeps negative coordinates on the right cell.
		int ix = Mth.floor(x);
		int iy = Mth.floor(y);
		float fx = x - ix;
		float fy = y - iy;
		fx = fx * fx * (3 - 2 * fx); // smoothstep the blend
		fy = fy * fy * (3 - 2 * fy);
		float a = (hash(ix, iy, salt) & 1023) / 1023f;
		float b = (hash(ix + 1, iy, salt) & 1023) / 1023f;
		float c = (hash(ix, iy + 1, salt) & 1023) / 1023f;
		float d = (hash(ix + 1, iy + 1, salt) & 1023) / 1023f;
		return Mth.lerp(fy, Mth.lerp(fx, a, b), Mth.lerp(fx, c, d));
	}
}

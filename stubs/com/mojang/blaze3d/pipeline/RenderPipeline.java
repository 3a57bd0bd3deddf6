// Stand-in for Minecraft's RenderPipeline: how a draw is made; the GUI stand-in blends every one by alpha.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}

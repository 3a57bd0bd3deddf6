// Stand-in for Minecraft's RenderPipeline: how a draw is blended, here only by name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location, boolean blends) {
}

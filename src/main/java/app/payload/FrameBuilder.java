/*
 * Turns a RequestContext into a ColorCalculator through the shared ProjectionCache. Both methods
 * read "b_data", build a CodecKey with ProjectionFactory.buildParams and call resolveProjection.
 * fetch returns what resolveProjection gives back. encode instead reads currentProjection, resizes
 * the b_data pixels, filters the "color_data" or "power_data" overlay when one is present, and
 * packs everything into an ArcProjection. Each call stores its result in the result field, so the
 * singleton keeps the last one produced.
 */
package app.payload;

public class FrameBuilder {
    public static FrameBuilder instance;
    public ColorCalculator result;

	public static FrameBuilder getInstance() {
		if (instance == null)
			instance = new FrameBuilder();

		return instance;
	}
    
	public ColorCalculator fetch(RequestContext data) {
        // A missing "b_data" entry causes a NullPointerException on b_data.size, and a value of
        // another type causes a ClassCastException.
        BData b_data = (BData) data.attributes.get("b_data");
        CodecInput input = new CodecInput(b_data.size);
        CodecKey key = ProjectionFactory.buildParams(data);
        result = ProjectionCache.getInstance().resolveProjection(key, input);

        return result;
    }

    public ColorCalculator encode(RequestContext data) {
        BData b_data = (BData) data.attributes.get("b_data");
        CodecInput input = new CodecInput(b_data.size);
        CodecKey key = ProjectionFactory.buildParams(data);
        // The returned projection is not kept; everything below works on the cache's
        // currentProjection instead.
        ProjectionCache.getInstance().resolveProjection(key, input);
	
        b_data = (BData) data.attributes.get("b_data");
        byte[] pixelData = b_data.data;
        // When enhancedFrame is set it replaces data, but width and height still come from the
        // same b_data.
        if (b_data.enhancedFrame != null) {
            pixelData = b_data.enhancedFrame;
        }
    
        int originalWidth = b_data.width;
        int originalHeight = b_data.height;
    
        FrameData frameData;

        FrameData2 colorData = (FrameData2) data.attributes.get("color_data");
        PowerData powerData = (PowerData) data.attributes.get("power_data");
        
        // color_data wins when both are present, so power_data is then ignored and cursorPos stays
        // null.
        if (colorData != null) {
            ColorFrame colorFrame = new ColorFrame();
            // The box values are copied by position, not by name: steerAngle into zoom, firstLine
            // into columns, lastLine into rows, firstSample into depth and lastSample into
            // bytesPerRow. applyStrengthFilter receives them in the same order.
            colorFrame.fullPixels = colorData.fullPixels;
            colorFrame.zoom = colorData.steerAngle;
            colorFrame.columns = colorData.firstLine;
            colorFrame.rows = colorData.lastLine;
            colorFrame.depth = colorData.firstSample;
            colorFrame.bytesPerRow = colorData.lastSample;
            
            frameData = (FrameData) colorFrame;
        } else if (powerData != null) {
            PowerFrame powerFrame = new PowerFrame();
            powerFrame.bufferA = powerData.bufferA;
            // The same positional copy: steerAngle into scale, firstLine into gain, lastLine into
            // rate, firstSample into depth and lastSample into count.
            powerFrame.scale = powerData.steerAngle;
            powerFrame.gain = powerData.firstLine; 
            powerFrame.rate = powerData.lastLine;
            powerFrame.depth = powerData.firstSample;
            powerFrame.count = powerData.lastSample;
            
            frameData = (FrameData) powerFrame;
        } else {
            // With neither overlay, both sampleValues and cursorPos stay null in the result.
            frameData = new FrameData();
        }
    
        frameData.pixels = pixelData;
        frameData.width = originalWidth;
        frameData.height = originalHeight;
    
        ProjectionCache projectionCache = ProjectionCache.getInstance();
        byte[] pixels = projectionCache.currentProjection.resizeBytes(frameData.pixels, frameData.width, frameData.height);
        
        byte[] sampleValues = null;
        byte[] cursorPos = null;
        
        if (frameData instanceof ColorFrame) {
            ColorFrame colorFrame = (ColorFrame) frameData;
            sampleValues = projectionCache.currentProjection.applyStrengthFilter(colorFrame.fullPixels, colorFrame.zoom, colorFrame.columns, colorFrame.rows, colorFrame.depth, colorFrame.bytesPerRow);
        } else if (frameData instanceof PowerFrame) {
            PowerFrame powerFrame = (PowerFrame) frameData;
            cursorPos = projectionCache.currentProjection.applyAngleFilter(powerFrame.bufferA, powerFrame.scale, powerFrame.gain, powerFrame.rate, powerFrame.depth, powerFrame.count);
        }
    
        // currentProjection must be a CachedProjection here, or the cast throws
        // ClassCastException.
        CachedProjection cachedProjection = (CachedProjection) projectionCache.currentProjection;
        return result = new ArcProjection(
            "NONE_DSC", 
            pixels,
            sampleValues,
            cursorPos,
            cachedProjection.fullPixels,
            cachedProjection.scaledPixels, 
            cachedProjection.height,
            cachedProjection.columns,
            cachedProjection.thumbPixels, 
            cachedProjection.width,
            cachedProjection.radius,
            cachedProjection.arcSpan
        );
    }
}

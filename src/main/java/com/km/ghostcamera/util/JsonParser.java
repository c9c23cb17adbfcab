/*
 * Turns asset JSON into model lists: the Context overloads read the file under stickers/ through
 * AssetReader and pass the text to the String overloads. Each builder sets only the fields whose
 * keys are present, leaving the rest at their defaults, and any exception ends parsing with the
 * list built so far.
 */
package com.km.ghostcamera.util;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.km.ghostcamera.data.StickerInfo;
import com.km.ghostcamera.frames.FrameInfo;
import com.km.ghostcamera.frames.Template;

public class JsonParser {
	
	public static ArrayList<StickerInfo> parseStickers(Context context, String stickerSetName){
		return parseStickers(AssetReader.readAsset(context, stickerSetName));
	}
	
	
	/**
	 * A missing stickers key gives an empty list; every array entry adds a StickerInfo, even one
	 * without stickerid.
	 */
	public static ArrayList<StickerInfo> parseStickers(String json){

		ArrayList<StickerInfo> stickers = new ArrayList<StickerInfo>();
		
		try{
			JSONObject root = new JSONObject(json);
			if(root.has("stickers")){
				JSONArray stickerArray = root.getJSONArray("stickers");
				for(int i=0;i<stickerArray.length();i++){
					JSONObject stick = stickerArray.getJSONObject(i);

					StickerInfo stickerInfo = new StickerInfo();

					if (stick.has("stickerid")) {
						stickerInfo.stickerId = stick.getString("stickerid");
					}

					stickers.add(stickerInfo);
				}
			}
		}
		catch(Exception e){
			// Malformed input lands here; the trace is printed and the partial list is returned.
			e.printStackTrace();
		}
		
		return stickers;
	}

	public static ArrayList<Template> parseFrames(Context context, String frameSetName){
		return parseFrames(AssetReader.readAsset(context, frameSetName));
	}
	
	
	/**
	 * Parse errors are dropped without trace and the frames parsed so far are returned.
	 */
	public static ArrayList<Template> parseFrames(String json){

		ArrayList<Template> frames = new ArrayList<Template>();
		
		try{
			JSONObject root = new JSONObject(json);
			if(root.has("frames")){
				JSONArray frameArray = root.getJSONArray("frames");
				for(int i=0;i<frameArray.length();i++){
					JSONObject frame = frameArray.getJSONObject(i);

					Template template = new Template();

					// All values, including radius and center, are kept as strings.
					if (frame.has("frameid"))
						template.frameId = frame.getString("frameid");

					if (frame.has("frame_type"))
						template.frameType = frame.getString("frame_type");

					if(frame.has("frame_bg"))
						template.bgPath = frame.getString("frame_bg");

					if(frame.has("frame_thumb"))
						template.bgPreview = frame.getString("frame_thumb");

					// A frame without blocks keeps whatever stickerList a new Template holds.
					if(frame.has("blocks")) {
						JSONArray blocks = frame.getJSONArray("blocks");
						ArrayList<FrameInfo> blocksList = new ArrayList<FrameInfo>();

						for (int b = 0; b < blocks.length(); b++) {

							JSONObject block = blocks.getJSONObject(b);
							FrameInfo blockInfo = new FrameInfo();

							if (block.has("id"))
								blockInfo.id  = block.getString("id");

							if (block.has("type"))
								blockInfo.type  = block.getString("type");

							if (block.has("shape"))
								blockInfo.shape = block.getString("shape");

							if (block.has("path"))
								blockInfo.path  = block.getString("path");

							if (block.has("radius"))
								blockInfo.radius  = block.getString("radius");

							if (block.has("center"))
								blockInfo.center  = block.getString("center");

							blocksList.add(blockInfo);
						}
						template.stickerList = blocksList;
					}
					// A frame is added only after all its blocks parse, so an error inside one
					// frame drops that frame and every later one.
					frames.add(template);
				}
			}
		}
		catch(Exception e){

		}
		
		return frames;
	}
	
	
}

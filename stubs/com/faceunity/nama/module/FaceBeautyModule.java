// Stand-in for the FaceUnity face-beauty module: there is no native engine, so it only keeps the
// parameters it is given (by parameter name, e.g. "BlurLevel", "FilterName").
package com.faceunity.nama.module;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FaceBeautyModule implements IFaceBeautyModule {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    @Override public void setSkinDetect(float v) { params.put("SkinDetect", v); }
    @Override public void setBlurLevel(float v) { params.put("BlurLevel", v); }
    @Override public void setColorLevel(float v) { params.put("ColorLevel", v); }
    @Override public void setRedLevel(float v) { params.put("RedLevel", v); }
    @Override public void setEyeBright(float v) { params.put("EyeBright", v); }
    @Override public void setToothWhiten(float v) { params.put("ToothWhiten", v); }
    @Override public void setEyeEnlarging(float v) { params.put("EyeEnlarging", v); }
    @Override public void setCheekThinning(float v) { params.put("CheekThinning", v); }
    @Override public void setCheekV(float v) { params.put("CheekV", v); }
    @Override public void setCheekNarrow(float v) { params.put("CheekNarrow", v); }
    @Override public void setCheekSmall(float v) { params.put("CheekSmall", v); }
    @Override public void setIntensityChin(float v) { params.put("IntensityChin", v); }
    @Override public void setIntensityForehead(float v) { params.put("IntensityForehead", v); }
    @Override public void setIntensityNose(float v) { params.put("IntensityNose", v); }
    @Override public void setIntensityMouth(float v) { params.put("IntensityMouth", v); }
    @Override public void setRemovePouchStrength(float v) { params.put("RemovePouchStrength", v); }
    @Override public void setRemoveNasolabialFoldsStrength(float v) { params.put("RemoveNasolabialFoldsStrength", v); }
    @Override public void setIntensitySmile(float v) { params.put("IntensitySmile", v); }
    @Override public void setIntensityCanthus(float v) { params.put("IntensityCanthus", v); }
    @Override public void setIntensityPhiltrum(float v) { params.put("IntensityPhiltrum", v); }
    @Override public void setIntensityLongNose(float v) { params.put("IntensityLongNose", v); }
    @Override public void setIntensityEyeSpace(float v) { params.put("IntensityEyeSpace", v); }
    @Override public void setIntensityEyeRotate(float v) { params.put("IntensityEyeRotate", v); }
    @Override public void setFilterName(String name) { params.put("FilterName", name); }
    @Override public void setFilterLevel(float v) { params.put("FilterLevel", v); }
}

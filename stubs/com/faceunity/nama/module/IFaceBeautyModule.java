// Stand-in for the FaceUnity beauty module interface (the native Nama engine's face-beauty parameters).
package com.faceunity.nama.module;

public interface IFaceBeautyModule {
    void setSkinDetect(float isSkinDetect);

    void setBlurLevel(float level);

    void setColorLevel(float level);

    void setRedLevel(float level);

    void setEyeBright(float level);

    void setToothWhiten(float level);

    void setEyeEnlarging(float intensity);

    void setCheekThinning(float intensity);

    void setCheekV(float intensity);

    void setCheekNarrow(float intensity);

    void setCheekSmall(float intensity);

    void setIntensityChin(float intensity);

    void setIntensityForehead(float intensity);

    void setIntensityNose(float intensity);

    void setIntensityMouth(float intensity);

    void setRemovePouchStrength(float strength);

    void setRemoveNasolabialFoldsStrength(float strength);

    void setIntensitySmile(float intensity);

    void setIntensityCanthus(float intensity);

    void setIntensityPhiltrum(float intensity);

    void setIntensityLongNose(float intensity);

    void setIntensityEyeSpace(float intensity);

    void setIntensityEyeRotate(float intensity);

    void setFilterName(String name);

    void setFilterLevel(float level);
}

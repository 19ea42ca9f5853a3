#include <jni.h>

#include <algorithm>
#include <string>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

/**
 * Finds the pupil centre inside one eye region of a grey image.
 *
 * The region (leftTopX, leftTopY)-(rightBottomX, rightBottomY) is clamped to the image and scaled
 * to firstEyeWidth pixels wide; the pupil is the darkest spot of the blurred region. The result is
 * "x/y", whole pixels relative to the region's top-left corner in the original image.
 */
extern "C" JNIEXPORT jstring JNICALL
Java_com_raltero_testcpp_data_task_ProcessBitmapTask_processingPhoto(
        JNIEnv *env, jobject /* this */, jlong imageAddress, jint leftTopX, jint leftTopY,
        jint rightBottomX, jint rightBottomY, jint firstEyeWidth) {
    cv::Mat &image = *(cv::Mat *) imageAddress;
    int left = std::max(0, std::min((int) leftTopX, image.cols));
    int top = std::max(0, std::min((int) leftTopY, image.rows));
    int right = std::max(left, std::min((int) rightBottomX, image.cols));
    int bottom = std::max(top, std::min((int) rightBottomY, image.rows));
    if (right - left < 1 || bottom - top < 1 || firstEyeWidth < 1) {
        return env->NewStringUTF("0/0");
    }

    cv::Mat eye = image(cv::Rect(left, top, right - left, bottom - top));
    cv::Mat grey;
    if (eye.channels() == 1) {
        grey = eye.clone();
    } else {
        cv::cvtColor(eye, grey, eye.channels() == 4 ? cv::COLOR_RGBA2GRAY : cv::COLOR_BGR2GRAY);
    }

    double scale = (double) firstEyeWidth / grey.cols;
    int scaledHeight = std::max(1, (int) (grey.rows * scale + 0.5));
    cv::Mat scaled;
    cv::resize(grey, scaled, cv::Size(firstEyeWidth, scaledHeight));

    // A blur as wide as a small pupil turns the pupil's disc into the darkest spot and smooths
    // away lashes and single dark pixels.
    int kernel = std::max(3, firstEyeWidth / 10) | 1;
    cv::GaussianBlur(scaled, scaled, cv::Size(kernel, kernel), 0);

    double minValue, maxValue;
    cv::Point minLocation, maxLocation;
    cv::minMaxLoc(scaled, &minValue, &maxValue, &minLocation, &maxLocation);

    int x = std::min(grey.cols - 1, (int) (minLocation.x / scale + 0.5));
    int y = std::min(grey.rows - 1, (int) (minLocation.y / scale + 0.5));
    std::string result = std::to_string(x) + "/" + std::to_string(y);
    return env->NewStringUTF(result.c_str());
}

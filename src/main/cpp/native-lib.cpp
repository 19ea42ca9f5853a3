#include <jni.h>

#include <algorithm>
#include <cmath>
#include <string>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

/**
 * Finds the pupil centre inside one eye region of a grey image.
 *
 * The region (leftTopX, leftTopY)-(rightBottomX, rightBottomY) is clamped to the image and scaled
 * to firstEyeWidth pixels wide. The pupil is the point that most of the region's gradient
 * directions pass through, weighted by how dark it is; maxima that reach the region's border
 * (brows, hair) are dropped. The result is "x/y", whole pixels relative to the region's top-left
 * corner as given.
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

    // Strong gradients only, as unit directions.
    cv::Mat gradientX, gradientY, magnitude;
    cv::Sobel(scaled, gradientX, CV_64F, 1, 0, 1);
    cv::Sobel(scaled, gradientY, CV_64F, 0, 1, 1);
    cv::magnitude(gradientX, gradientY, magnitude);
    cv::Scalar mean, deviation;
    cv::meanStdDev(magnitude, mean, deviation);
    double threshold = mean[0] + 0.3 * deviation[0];

    // Dark centres weigh more: the inverted, blurred region.
    cv::Mat weight;
    cv::GaussianBlur(scaled, weight, cv::Size(5, 5), 0);
    weight.convertTo(weight, CV_64F, -1, 255);

    cv::Mat sum = cv::Mat::zeros(scaled.size(), CV_64F);
    for (int y = 0; y < scaled.rows; y++) {
        for (int x = 0; x < scaled.cols; x++) {
            double length = magnitude.at<double>(y, x);
            if (length <= threshold) {
                continue;
            }
            double gx = gradientX.at<double>(y, x) / length;
            double gy = gradientY.at<double>(y, x) / length;
            for (int cy = 0; cy < scaled.rows; cy++) {
                double *row = sum.ptr<double>(cy);
                for (int cx = 0; cx < scaled.cols; cx++) {
                    double dx = x - cx, dy = y - cy;
                    double dot = dx * gx + dy * gy;
                    if (dot > 0) {
                        row[cx] += dot * dot / (dx * dx + dy * dy);
                    }
                }
            }
        }
    }
    sum = sum.mul(weight);

    // The peak and the values above 70 % of it around it are not the pupil when they reach the
    // region's border (brows, hair): they are dropped until the peak lies inside the region.
    double minValue, maxValue;
    cv::Point minLocation, maxLocation;
    for (;;) {
        cv::minMaxLoc(sum, &minValue, &maxValue, &minLocation, &maxLocation);
        cv::Mat high = sum > 0.7 * maxValue;
        cv::Mat inside = high.clone();
        for (int y = 0; y < inside.rows; y++) {
            for (int x = 0; x < inside.cols; x++) {
                bool border = x == 0 || y == 0 || x == inside.cols - 1 || y == inside.rows - 1;
                if (border && inside.at<uchar>(y, x)) {
                    cv::floodFill(inside, cv::Point(x, y), 0);
                }
            }
        }
        if (maxValue <= 0 || inside.at<uchar>(maxLocation)) {
            break;
        }
        sum.setTo(0, high & ~inside);
    }

    int x = std::min(grey.cols - 1, (int) (maxLocation.x / scale + 0.5)) + left - leftTopX;
    int y = std::min(grey.rows - 1, (int) (maxLocation.y / scale + 0.5)) + top - leftTopY;
    std::string result = std::to_string(x) + "/" + std::to_string(y);
    return env->NewStringUTF(result.c_str());
}

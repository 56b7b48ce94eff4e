package com.quametec.xinhuar.data;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One evaluation of an anchor: the evaluator's avatar and nickname and the evaluate ids chosen.
 */
@Getter
@Setter
public class EvaluateData {
    private String icon;
    private String nickname;
    private List<Integer> list;
}

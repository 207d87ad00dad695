package cn.galvorix.activity.homePage.entrepreneurship;

/**
 * Search results for courses (mooc), key in "key"; a row opens the course.
 */
public class MoocSearchActivity extends InvestOrgSearchActivity {

    public MoocSearchActivity() {
        m_szTitle = "慕课";
        // "PxCourse" is the search type sent for courses. m_szIdExtra is left at the superclass
        // value, while MoocActivity reads its id from "id".
        m_szType = "PxCourse";
        m_openClass = MoocActivity.class;
    }
}

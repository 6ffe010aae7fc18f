package com.quabetro.izdorov.sync.job.post.analysis;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.labanalysis.UserLabAnalysisConverter;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTestTO;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Sends unsynced lab analysis results to the server and marks the matching local rows as synced;
 * returns 0 on success or an error code from the catch blocks.
 */
public class PostCreateOrUpdateUnsyncUserLabAnalysisJob extends Job {

    @Override
    public int execute() {
        int result= 0;

        try {
            List<UserLabAnalysisE> userLabAnalysisList= UserLabAnalysisEDao.getAllUnsyncUserLabAnalysis();
            if (userLabAnalysisList!=null && userLabAnalysisList.size()>0){
                // Sorting by date first makes results go out oldest first, because the converter
                // lists follow the order of this list.
                sortCollection(userLabAnalysisList);

                List<AnalysisTestTO> analysisTestList= UserLabAnalysisConverter.getTO(userLabAnalysisList, false);
                // The second list built with true holds the delete requests; only the first entry
                // per analysis type is matched below.
                List<AnalysisTestTO> deleteRequestList= UserLabAnalysisConverter.getTO(userLabAnalysisList, true);
                // Holds the type of the analysis being sent, so the delete request for that same
                // type can be found.
                Long prevTypeID= -1L; // тип текущего анализа; по нему ищется соответствующий запрос на удаление
                for (AnalysisTestTO analysisTest: analysisTestList){
                    prevTypeID= analysisTest.getAnalyseTypeId();

                    // сохраняем результат анализа
                    ServerServiceManager.getInstance().getAnalysesService().createOrUpdateAnalysisTest(analysisTest);
                    for (AnalysisInstanceTO analysisInstance: analysisTest.getAnalysisInstanceList()) {
                        // помечаем записи, соответствующие по ParamDef в публикуемом наборе и полученном в виде TO списке, как sync
                        // т.к. из публикуемого набора ParamDef идет на клиент в TO как ParamID, не проверяем совпадение ParamID, в ParamDef анализа гарантированно должны быть идентификаторы из списка с клиента
                        UserLabAnalysisEDao.setMarkAsSyncByAnalysisAndUserAndDate(analysisInstance.getParamDefId(), analysisTest.getDate());
                    }

                    // если для этого типа анализа есть запрос на удаление, помечаем его записи в БД как sync
                    for (AnalysisTestTO analysisTestDel: deleteRequestList) {
                        // Only the first delete request with this type is handled, because the
                        // break stops the search; any later ones with the same type are left
                        // unmarked.
                        if (analysisTestDel.getAnalyseTypeId().equals(prevTypeID)){
                            // текущий запрос на удаление относится к тому же типу анализа
                            for (AnalysisInstanceTO analysisInstance: analysisTestDel.getAnalysisInstanceList()) {
                                // помечаем записи, соответствующие по ParamDef в публикуемом наборе для удаления и полученном в виде TO списке, как sync
                                // т.к. из публикуемого набора ParamDef идет на клиент в TO как ParamID, не проверяем совпадение ParamID, в ParamDef анализа гарантированно должны быть идентификаторы из списка с клиента
                                UserLabAnalysisEDao.setMarkAsSyncByAnalysisAndUserAndDate(analysisInstance.getParamDefId(), analysisTestDel.getDate());
                            }
                            break;
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) { result= 1001;
        } catch (ServerConnectionException e) {e.printStackTrace(); result= 200;  // 200 - время ожидания запроса исчерпано или произошла ошибка при выполнении запроса
        } catch (SQLException e) {e.printStackTrace(); result= 400;      // 400 - ошибка при работе с базой данных
        } catch (IllegalStateException e) {e.printStackTrace(); result= 202; // 202 - ошибка парсинга json ответа
        } catch (JSONException e) {e.printStackTrace(); result= 202;         // 202 - ошибка парсинга json ответа
        } catch (IOException e) {e.printStackTrace(); result= 201;// 201 - ошибка чтения/записи
        } catch (HttpResponceException e) {e.printStackTrace(); result= 202;  // 202 - ошибка соединения с сервером
        } catch (InternetMissingConnectionException e) {e.printStackTrace(); result= 101; // 101 - не включён интернет
        } catch (OfflineModeException e) {Log.i(getClass().getSimpleName() ,"Offline mode!!!"); result = 100; // 100 - оффлайн режим
        }

        // Stays 0 when there was nothing to send, as well as after a full successful pass.
        return result;
    }

    @Override
    public void notifyUI() {

    }

    /**
     * Sorts the list in place by date, oldest first; getDate() must not be null or compareTo
     * throws.
     */
    public void sortCollection(List<UserLabAnalysisE> collection){
        Comparator comparator = new Comparator(){
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof UserLabAnalysisE && rhs instanceof UserLabAnalysisE){
                    return ((UserLabAnalysisE)lhs).getDate().compareTo(((UserLabAnalysisE)rhs).getDate());
                }
                // Pairs of other types count as equal, so the raw comparator leaves them in the
                // order they came.
                return 0;
            }
        };
        Collections.sort(collection, comparator);
    }
}
